package obtator.jutils.thread;

import java.util.TimerTask;

/**
 * Periodic task that asks the owning map to shed stale entries.
 */
class EvictionTask extends TimerTask {
    final ExceptionThrottle owner;

    EvictionTask(ExceptionThrottle owner) {
        this.owner = owner;
    }

    @Override
	public void run() {
        // Runs on the timer thread; evictExpired synchronizes on the owner.
        owner.evictExpired();
    }
}
