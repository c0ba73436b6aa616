package obtator.jutils.thread;

/**
 * A Snoozer2 that does nothing, used as {@link Snoozer2#NONE} so callers
 * can cancel it instead of checking for null.
 *
 */
class NoOpSnoozer extends Snoozer2 {
	/**
	 * Every method is empty, so NONE can be started, reset or cancelled with no effect.
	 */
	@Override
	public void setDelay(final int delay) {
	}
	
	@Override
	public void setDelays(final int initialDelay, final int delay) {
	}
	
	@Override
	public void cancel() {
	}
	
	@Override
	public void setRepeat(final boolean bool) {
	}

	@Override
	public void start() {
	}

	@Override
	public void reset() {
	}
}
