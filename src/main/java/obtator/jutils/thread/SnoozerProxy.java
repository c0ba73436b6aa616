/*
 * Snoozer that forwards most calls to an OptimizedTimer built by Snoozers.create with the given
 * delay and listener. Listener removal and the restart-pending hint go to the task's own snoozer
 * instead. On restart, the stored construction delay is restored first.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

class SnoozerProxy implements Snoozer {
	final SnoozerTask task;
	private final Snoozer delegate;
	/**
	 * Delay given at construction, used by restart() to undo later setDelay calls.
	 */
	private final int delay;

	@Override
	public boolean isRepeats() {
		return this.delegate.isRepeats();
	}

	@Override
	public int getDelay() {
		return this.delegate.getDelay();
	}

	@Override
	public int getInitialDelay() {
		return this.delegate.getInitialDelay();
	}

	@Override
	public boolean isRunning() {
		return this.delegate.isRunning();
	}

	@Override
	public void setRepeats(final boolean repeats) {
		this.delegate.setRepeats(repeats);
	}

	@Override
	public void setInitialDelay(final int initialdelay) {
		this.delegate.setInitialDelay(initialdelay);
	}

	@Override
	public void setDelay(final int delay) {
		this.delegate.setDelay(delay);
	}

	@Override
	public void removeActionListener(final ActionListener listener) {
		// Goes to task.snoozer rather than to the delegate that holds the listener passed to the
		// constructor.
		this.task.snoozer.removeActionListener(listener);
	}

	@Override
	public void setRestartPending(final boolean restartPending) {
		this.task.snoozer.setRestartPending(restartPending);
	}

	@Override
	public void start() {
		this.delegate.start();
	}

	@Override
	public void stop() {
		this.delegate.stop();
	}

	public SnoozerProxy(final SnoozerTask task, final int delay, final ActionListener listener) {
		this.task = task;
		this.delegate = Snoozers.create(delay, listener);
		this.delay = delay;
	}

	@Override
	public void restart() {
		Snoozer sz = this.delegate;
		// Example: created with delay 1000, then setDelay(200); restart() on a repeating proxy
		// puts the delay back to 1000 before restarting. This happens only while OptimizedTimer is
		// enabled, which is also when setDelay takes effect.
		if (OptimizedTimer.isEnabled()) {
			if (isRepeats()) {
				setDelay(this.delay);
			}
		}
		sz.restart();
	}
}
