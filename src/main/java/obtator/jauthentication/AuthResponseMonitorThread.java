/*
 * Watches for an authentication peer that has gone quiet: other threads record when the last
 * response arrived, and this thread checks once a second whether more than the timeout has passed
 * since then, calling the controller's onNoResponseTimeout when it has.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NamedThread;

/**
 * This class implements authentication subsystem monitor thread.
 */
public class AuthResponseMonitorThread extends NamedThread {

    /**
     * Volatile because other threads write it and the monitor loop reads it; zero or below means
     * no response is awaited yet, so the check is skipped.
     */
    private volatile long lastResponseTime;

    private static final Logger log = LogManager.getLogger(AuthResponseMonitorThread.class);

    public void setLastResponseTime(long lastResponseTime) {
        this.lastResponseTime = lastResponseTime;
    }

    private static final int POLL_MS = 1000;

    private static final int TICK_MS = 1000;

    private final AuthController listener;

    private final int timeoutMs;

    private final boolean mainThreadGroup;

    public AuthResponseMonitorThread(AuthController listener, int timeoutSeconds, String name, ThreadGroup group, boolean mainThreadGroup) {
        super(name, group);
        this.listener = listener;
        // Seconds become milliseconds, e.g. 30 gives 30000; values above about 2.1 million seconds
        // overflow int.
        this.timeoutMs = timeoutSeconds * TICK_MS;
        this.mainThreadGroup = mainThreadGroup;
    }

    /**
     * The monitor runnable implementation.
     */
    @Override
    public void run() {
        log.info("Starting auth response monitor thread");
        while (!isInterrupted()) {
            // The loop ends when sleepMillis reports false or the thread is interrupted.
            if (!sleepMillis(POLL_MS))
                break;
            if (lastResponseTime <= 0)
                continue;
            // Once past the timeout, the callback fires again on every poll until lastResponseTime
            // moves forward or the thread stops.
            if ((System.currentTimeMillis() - lastResponseTime) > timeoutMs) {
                if (mainThreadGroup)
                    log.error("timeout occured when auth monitor is invoked from thread, which belongs to main thread group");
                listener.onNoResponseTimeout();
            }
        }
        log.info("Terminating auth response monitor thread");
    }
}
