/*
 * Listener that, on each fire, runs the task's runnable and then sets the task's snoozer back to
 * the delay given at construction. If the runnable changed the delay, for example to 50, the next
 * interval returns to the stored value.
 */
package obtator.jutils.thread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SnoozerActionListener implements ActionListener {
	final SnoozerTask task;
	private final int delay;

	public SnoozerActionListener(final SnoozerTask task, final int delay) {
		this.task = task;
		this.delay = delay;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		this.task.runnable.run();
		this.task.snoozer.setDelay(this.delay);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AwtSnoozer task:");
		sb.append(this.task.runnable);
		sb.append((this.task.snoozer.isRepeats()) ? "(repeats)" : "");
		return sb.toString();
	}
}
