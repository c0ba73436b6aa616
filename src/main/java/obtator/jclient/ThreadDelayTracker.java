/*
 * Holds one timestamp that starts at creation time; each swap stores the new time and returns the
 * old one.
 */
package obtator.jclient;

class ThreadDelayTracker {
    private long lastCallTime = System.currentTimeMillis();

    long exchangeLastCallTime(long eventTime) {
        long last = lastCallTime;
        lastCallTime = eventTime;
        return last;
    }
}
