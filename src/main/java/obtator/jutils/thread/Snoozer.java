/*
 * Timer contract implemented by OptimizedTimer, SwingSnoozer and SnoozerProxy: delays, repeat
 * flag, start, stop, restart, listener removal, and a restart-pending hint that SwingSnoozer
 * ignores.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

public interface Snoozer {
	public boolean isRepeats();

	public int getDelay();

	public int getInitialDelay();

	public boolean isRunning();

	public void setRepeats(boolean flag);

	public void setInitialDelay(int initialDelay);

	public void setDelay(int delay);

	public void removeActionListener(final ActionListener listener);

	public void setRestartPending(boolean restart_pending);

	public void start();

	public void restart();

	public void stop();
}
