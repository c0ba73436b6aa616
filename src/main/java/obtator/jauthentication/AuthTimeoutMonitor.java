/*
 * Tracks a timeout for an authentication exchange, counting time since activate while excluding
 * paused intervals. activate records the start and, for a positive timeout, starts a monitor
 * thread given this object. pause and resume bracket idle time and pass the remaining time to the
 * connection, and deactivate interrupts the thread and clears the counters. Timing fields are
 * updated under the object lock.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthTimeoutMonitor implements AuthCallback2 {

    static final Logger logger = LogManager.getLogger(AuthTimeoutMonitor.class);

    private static final int CHECK_INTERVAL_MS = 1000;

    private final AuthListener connection;
    final String monitorName;
    long timeout;
    private long startTime;
    private long idleTime;
    private long pauseStartTime;

    private AuthTimeoutMonitorThread monitorThread;

    TimeoutListener callback;

    public AuthTimeoutMonitor(AuthListener connection, String monitorName) {
        this.connection = connection;
        this.monitorName = monitorName;
    }

    @Override
    public synchronized void setCallback(TimeoutListener callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void setTimeout(long timeoutMs) {
        timeout = timeoutMs;
        logger.info("AuthTimeoutMonitor-{}: timeout={}", monitorName, timeout);
    }

    @Override
    public long getRemainingTime() {
        // Example: a timeout of 60000, activated 25000 ms ago with 5000 ms paused, gives elapsed
        // 20000 and 40000 remaining; the value goes negative once the timeout has passed.
        return timeout - elapsedTime();
    }

    @Override
    public synchronized void activate() {
        startTime = System.currentTimeMillis();
        idleTime = 0;

        // With a zero or negative timeout no thread is created, so only the counters are reset.
        if (timeout > 0) {
            monitorThread = new AuthTimeoutMonitorThread(this);
            monitorThread.start();
        }
        logger.info("AuthTimeoutMonitor-{}: activate", monitorName);
    }

    @Override
    public void pause() {
        synchronized (this) {
            pauseStartTime = System.currentTimeMillis();
        }
        logger.info("AuthTimeoutMonitor-{}: pause", monitorName);
        if (connection == null) {
            return;
        }
        // Zero is reported while paused.
        connection.updateRemainingTime(0);
    }

    @Override
    public void resume() {
        synchronized (this) {
            // A pause from 10000 to 13000 adds 3000 to idleTime; clearing pauseStartTime makes
            // elapsedTime stop subtracting a current pause.
            idleTime += System.currentTimeMillis() - pauseStartTime;
            pauseStartTime = 0;
        }
        logger.info("AuthTimeoutMonitor-{}: resume, idleTime={}", monitorName, idleTime);
        if (connection == null) {
            return;
        }
        connection.updateRemainingTime((int) (timeout - elapsedTime()) / 1000);
    }

    @Override
    public synchronized void deactivate() {
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
        startTime = 0;
        idleTime = 0;
        monitorThread = null;
        logger.info("AuthTimeoutMonitor-{}: deactivate", monitorName);
    }

    // time since activation, excluding idle and current pause time
    final synchronized long elapsedTime() {
        long now = System.currentTimeMillis();
        long pauseTime;
        // A zero start marks the monitor as not paused, so only a pause in progress is subtracted
        // here.
        if (pauseStartTime <= 0) {
            pauseTime = 0;
        } else {
            pauseTime = now - pauseStartTime;
        }
        return now - startTime - (idleTime + pauseTime);
    }

    @Override
    public String describe() {
        if (connection == null) {
            return "unknown conneciton";
        }
        return connection.getDescription();
    }

    @Override
    public boolean isConnectionActive() {
        return connection.isActive();
    }
}
