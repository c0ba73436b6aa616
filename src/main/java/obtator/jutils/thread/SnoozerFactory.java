/*
 * Factory for Snoozer2 timers built from a delay, repeat flag, initial delay and task.
 */
package obtator.jutils.thread;

public interface SnoozerFactory {
	public Snoozer2 create(int delay, boolean repeats, int initDelay, Runnable task);

}
