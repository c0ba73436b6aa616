/*
 * Factory that wraps the delay, repeat flag, initial delay and runnable in a new SnoozerTask and
 * hands it back as the Snoozer2 the interface requires.
 */
package obtator.jutils.thread;

import mivalia.DontObfuscate;

public class AwtSnoozerFactory implements SnoozerFactory, DontObfuscate {
	@Override
	public Snoozer2 create(final int delay, final boolean repeats, final int initDelay, final Runnable task) {
		final SnoozerTask st = new SnoozerTask(task, delay, repeats, initDelay);
		return st;
	}
}
