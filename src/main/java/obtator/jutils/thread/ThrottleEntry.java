package obtator.jutils.thread;

/**
 * Timestamp and flag stored per fingerprint by {@link ExceptionThrottle}.
 */

final class ThrottleEntry {
	private long timestamp;
	private boolean flagged;
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * No setters, so ExceptionThrottle replaces an entry rather than updating it.
	 */
	public ThrottleEntry(long timestamp, boolean flagged) {
		super();
		this.timestamp = timestamp;
		this.flagged = flagged;
	}

	public static void reset() {
	}
}
