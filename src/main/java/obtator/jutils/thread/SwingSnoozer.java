/*
 * Snoozer backed by javax.swing.Timer, which fires its listener on the event dispatch thread.
 * Every call except setRestartPending is forwarded unchanged to that timer.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SwingSnoozer implements Snoozer {
	private final Timer timer;

	@Override
	public boolean isRepeats() {
		return this.timer.isRepeats();
	}

	@Override
	public int getDelay() {
		return this.timer.getDelay();
	}

	@Override
	public int getInitialDelay() {
		return this.timer.getInitialDelay();
	}

	@Override
	public boolean isRunning() {
		return this.timer.isRunning();
	}

	@Override
	public void setRepeats(final boolean flag) {
		this.timer.setRepeats(flag);
	}

	@Override
	public void setInitialDelay(final int i) {
		this.timer.setInitialDelay(i);
	}

	@Override
	public void setDelay(final int i) {
		this.timer.setDelay(i);
	}

	@Override
	public void removeActionListener(final ActionListener listener) {
		this.timer.removeActionListener(listener);
	}

	/**
	 * Left empty because a Swing Timer has no restart-pending hint; the hint only matters to
	 * OptimizedTimer.schedule.
	 */
	@Override
	public void setRestartPending(final boolean restartPending) {
	}

	@Override
	public void start() {
		this.timer.start();
	}

	@Override
	public void restart() {
		this.timer.restart();
	}

	@Override
	public void stop() {
		this.timer.stop();
	}

	public SwingSnoozer(final int delay, final ActionListener task) {
		// A Swing Timer sets both its delay and initial delay to this value and repeats by
		// default.
		this.timer = new Timer(delay, task);
	}
}
