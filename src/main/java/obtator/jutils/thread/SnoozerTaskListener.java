/*
 * Listener that runs the task's runnable on each fire. Exceptions propagate to the caller, where
 * TimerRinger catches and logs them. toString names the runnable and adds "(repeats)" when the
 * task's snoozer repeats.
 */
package obtator.jutils.thread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SnoozerTaskListener implements ActionListener {
	final SnoozerTask task;

	SnoozerTaskListener(final SnoozerTask task) {
		this.task = task;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		this.task.runnable.run();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AwtSnoozer task:");
		sb.append(this.task.runnable);
		sb.append((this.task.snoozer.isRepeats()) ? "(repeats)" : "");
		return sb.toString();
	}
}
