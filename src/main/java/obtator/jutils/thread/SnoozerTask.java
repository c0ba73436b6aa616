package obtator.jutils.thread;

import java.awt.event.ActionListener;

/**
 * The Snoozer2 of AwtSnoozerFactory: runs its task on the event dispatch thread through an
 * OptimizedTimer. It fires once initDelay ms after each start, then every delay ms unless delay is
 * NEVER. It starts when created.
 */
class SnoozerTask extends Snoozer2 {
	final Runnable runnable;
	final Snoozer snoozer;
	private int initialDelay;
	private int delay;

	/**
	 * Picks the listener first, because Snoozers.create needs it, then applies the delays and
	 * starts the timer at once.
	 */
	SnoozerTask(final Runnable runnable, final int delay, final boolean repeats, final int initDelay) {
		this.runnable = runnable;
		final ActionListener listener;
		// A RepeatableRunnable takes precedence over the repeats flag.
		if (runnable instanceof RepeatableRunnable) {
			listener = new RepeatableTaskListener(this);
		} else if (repeats) {
			// A repeating task with delay NEVER hands its listener initDelay as the interval.
			listener = new SnoozerActionListener(this, delay == NEVER ? initDelay : delay);
		} else {
			listener = new SnoozerTaskListener(this);
		}
		this.snoozer = Snoozers.create(initDelay, listener);
		setDelays(initDelay, delay);
		start();
	}

	@Override
	public void setDelays(final int initialDelay, final int delay) {
		this.initialDelay = initialDelay;
		this.delay = delay;
		snoozer.setInitialDelay(initialDelay);
		setRepeat(delay != NEVER);
		// With NEVER, repetition is switched off and the snoozer's delay is left as it was.
		if (delay != NEVER) {
			snoozer.setDelay(delay);
		}
	}

	@Override
	public void setDelay(final int delay) {
		// Sets both the first and the repeat delay to one value, for example 500 and 500.
		setDelays(delay, delay);
	}

	@Override
	public void setRepeat(final boolean bool) {
		snoozer.setRepeats(bool);
	}

	@Override
	public void start() {
		snoozer.restart();
	}

	@Override
	public void cancel() {
		snoozer.stop();
	}

	@Override
	public void reset() {
		// Stops the timer and restores the stored delays but does not restart it; start must be
		// called again.
		snoozer.stop();
		setDelays(initialDelay, delay);
	}

	@Override
	public String toString() {
		return "SnoozerTask " + runnable;
	}
}
