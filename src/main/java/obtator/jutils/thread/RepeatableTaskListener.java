/*
 * Listener whose run does nothing; it reports the repeat delay by casting the task's runnable to
 * RepeatableRunnable.
 */
package obtator.jutils.thread;

class RepeatableTaskListener extends SnoozerTaskListener implements RepeatableRunnable {
	RepeatableTaskListener(SnoozerTask task) {
		super(task);
	}

	@Override
	public int getRepeatDelay() {
		return ((RepeatableRunnable) super.task.runnable).getRepeatDelay();
	}

	@Override
	public void run() {
	}
}
