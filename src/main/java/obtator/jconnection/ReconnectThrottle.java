/*
 * When not shutting down, the first call stamps the current time and returns 0. Later calls move
 * the stamp forward to now and return how far it lay ahead, for example 300 if the clock stepped
 * back 300 ms. During shutdown only the stamp's sign is returned.
 */
package obtator.jconnection;

public class ReconnectThrottle {

    private long lastCallTime;

    public synchronized void reset() {
        lastCallTime = 0L;
    }

    public synchronized int millisUntilNextAllowed() {
        boolean shuttingDown = ShutdownAction.isShuttingDown();
        int result = Long.signum(lastCallTime);
        if (!shuttingDown) {
            if (lastCallTime > 0) {
                long now = System.currentTimeMillis();
                lastCallTime = Math.max(lastCallTime, now);
                return (int) (lastCallTime - now);
            }
            lastCallTime = System.currentTimeMillis();
            result = 0;
        }
        return result;
    }

}
