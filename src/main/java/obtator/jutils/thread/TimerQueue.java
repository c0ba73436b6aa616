/*
 * Timers sit in a priority queue ordered by expiry. add and remove change the queue under the
 * monitor and call notifyAll, so run wakes up and recomputes its wait from the new earliest timer.
 */
package obtator.jutils.thread;

import java.util.Comparator;
import java.util.PriorityQueue;

import obtator.jutils.NamedThread;

/**
 * One daemon thread that waits for the earliest OptimizedTimer to expire and posts its ringer to
 * the event dispatch thread. Repeating timers go back into the queue with their next expiry.
 */
class TimerQueue implements Runnable {
	private static final TimerQueue INSTANCE = new TimerQueue();

	private final PriorityQueue<OptimizedTimer> timers =
			new PriorityQueue<>(Comparator.comparingLong(OptimizedTimer::getExpiry));
	/**
	 * Created lazily by the first add and never replaced.
	 */
	private Thread thread;

	static TimerQueue instance() {
		return INSTANCE;
	}

	synchronized void add(final OptimizedTimer timer, final long expiry) {
		// Removing the timer before changing its expiry keeps the heap order valid and keeps each
		// timer in the queue at most once.
		timers.remove(timer);
		timer.setExpiry(expiry);
		timer.setRunning(true);
		timers.add(timer);
		if (thread == null) {
			thread = new NamedThread(this, "TimerQueue");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	synchronized void remove(final OptimizedTimer timer) {
		timers.remove(timer);
		timer.setRunning(false);
		notifyAll();
	}

	@Override
	public synchronized void run() {
		while (true) {
			final OptimizedTimer timer = timers.peek();
			final long now = System.currentTimeMillis();
			try {
				if (timer == null) {
					wait();
				} else if (timer.getExpiry() > now) {
					wait(timer.getExpiry() - now);
				} else {
					timers.poll();
					timer.schedule();
					if (timer.isRepeats()) {
						// The next expiry counts from this check, not from the old expiry: with a
						// 1000 ms delay checked at 5003, the next expiry is 6003, so lateness
						// carries forward.
						add(timer, now + timer.getDelay());
					} else if (timer.isRepeatable()) {
						add(timer, now + timer.getRepeatDelay());
					} else {
						timer.setRunning(false);
					}
				}
			} catch (final InterruptedException e) {
				// An interrupt ends the thread.
				return;
			} catch (final RuntimeException e) {
				// Other failures are logged and the loop keeps serving the remaining timers.
				OptimizedTimer.logger.error(e.getMessage(), e);
			}
		}
	}
}
