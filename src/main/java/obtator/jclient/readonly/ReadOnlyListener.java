package obtator.jclient.readonly;

/**
 * Interface to be implemented by classes to recieve TWS controller events.
 */
public interface ReadOnlyListener {

	/**
	 * Fired when the application controller transitions into/out of read-
	 * only mode.
	 *
	 * @param isReadOnly <tt>true</tt> when in read-only mode
	 */
	void onReadOnlyChanged(boolean isReadOnly);
}
