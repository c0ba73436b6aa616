/*
 * Decides how long to wait before each connection attempt over a list of endpoints.
 * computeAttemptDelay takes a limit from computeDelayLimit, which subtracts the time since the
 * last planned attempt from randomizedTimeout. It then scales that limit by delayFactor and
 * records the new planned time. Whenever the chosen endpoint equals the first connection,
 * increaseTimeout raises the base-table level and the random range. The mark and clear methods
 * update the shared timing state, getSocketDelay and getSocketTimeout read it, and every decision
 * is logged.
 */
package obtator.jconnection;

import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.ServerTimeCalendar;

public class ConnectionDelayCalculator {

    private static final Logger LOG = LogManager.getLogger(ConnectionDelayCalculator.class);

    private static final String LOG_PREFIX = "CONN CALC: ";

    /**
     * Upper bound for every delay, in milliseconds.
     */
    public static final int MAX_DELAY = 82_000;
    private static final int MAX_SOCKET_TIMEOUT = 30_000;
    private static final int INITIAL_SOCKET_TIMEOUT = 10_000;

    private static final int MAX_RANGE = 20_000;
    private static final int TIMEOUT_STEP = 10_000;

    /**
     * Minimum gap after a disconnect, and a fixed part of every randomized timeout.
     */
    static final int CONNECT_OFFSET = 2_000;

    private final int maxRange;
    private final int initialRange;
    private final int rangeStep;
    /**
     * Base waits indexed by timeoutLevel; the level stops at the last entry.
     */
    private final int[] baseTimeouts;
    private final ServerTimeCalendar calendar = new ServerTimeCalendar();

    private int timeoutLevel;
    private boolean delayApplied;
    /**
     * Index from the previous computeAttemptDelay call; -1 means none yet.
     */
    private int lastDelay = -1;

    /**
     * Set by computeAttemptDelay to the planned time of the next attempt, which is now plus its
     * delay.
     */
    private long lastConnectionTime;
    private long lastDisconnectTime;
    private boolean retryPending;
    private int socketTimeout = INITIAL_SOCKET_TIMEOUT;

    private int currentRange;
    /**
     * Seeded with the construction time.
     */
    private final Random random = new Random(currentTimeMillis());

    long getLastConnectionTime() {
        return lastConnectionTime;
    }

    long getLastDisconnectTime() {
        return lastDisconnectTime;
    }

    int getSocketTimeout() {
        // Never below MAX_SOCKET_TIMEOUT * 2/3, which is 20,000 ms, so the initial 10,000 reports
        // as 20,000.
        return Math.max(socketTimeout, MAX_SOCKET_TIMEOUT * 2/3);
    }

    public ConnectionDelayCalculator() {
        baseTimeouts = new int[]{0, 5_000, 15_000, 30_000, 50_000, 60_000};
        initialRange = 5_000;
        maxRange = 20_000;
        rangeStep = 5_000;
        currentRange = initialRange;
    }

    /**
     * The wait before opening a socket: what is left of CONNECT_OFFSET since the last disconnect.
     */
    public int getSocketDelay() {
        if (lastDisconnectTime == 0) {
            return 0;
        }
        // For example, a disconnect 500 ms ago gives 1,500 ms; after 2,000 ms or more it gives 0.
        return (int) Math.max(0L, CONNECT_OFFSET - (currentTimeMillis() - lastDisconnectTime));
    }

    void markConnectionSet() {
        lastConnectionTime = currentTimeMillis();
        calendar.setTimeInMillis(lastConnectionTime);
        logInfo("Last connection set as now:" + calendar.toMillisString());
    }

    void markDisconnectSet() {
        lastDisconnectTime = currentTimeMillis();
        calendar.setTimeInMillis(lastDisconnectTime);
        logInfo("Last disconnect time set as now:" + calendar.toMillisString());
    }

    void clearAttemptState() {
        // Everything except the disconnect time returns to its starting value.
        lastConnectionTime = 0;
        socketTimeout = INITIAL_SOCKET_TIMEOUT;
        timeoutLevel = 0;
        currentRange = initialRange;
        delayApplied = false;
        retryPending = false;
        lastDelay = -1;
        logInfo("Last connection attempt time is cleared!");
    }

    public void clearDisconnectTime() {
        lastDisconnectTime = 0;
    }

    public int nextAttemptDelay(List<ConnectionParams> connections, List<ConnectionParams> selections, int index) {
        return computeAttemptDelay(connections, selections, index, false);
    }

    public int computeAttemptDelay(List<ConnectionParams> connections, List<ConnectionParams> selections, int index, boolean retry) {
        boolean shuttingDown = ShutdownAction.isShuttingDown();
        // Outside shutdown, the first retry returns 0 and marks a retry as pending; later calls
        // take their limit from computeDelayLimit.
        int nextDelay = retry ? 1 : 0;
        if (!shuttingDown) {
            if (retry && !retryPending) {
                // the first retry goes out immediately
                retryPending = true;
                return 0;
            }
            nextDelay = computeDelayLimit();
        }
        if (!shuttingDown) {
            // once the index wraps around, the delay factor applies from then on
            delayApplied = delayApplied || index < lastDelay;
        }
        lastDelay = index;
        ConnectionParams selected = selections.get(index);
        ConnectionParams first = connections.get(0);
        boolean sameEndpoint = NetworkUtils.isSameEndpoint(selected, first);
        String factorInfo = "";
        boolean hasLastAttempt = nextDelay != 0;
        if (!shuttingDown) {
            if (hasLastAttempt) {
                double factor = delayFactor(selections, index, first, delayApplied);
                // For example, a 9,000 ms limit with factor 1/3 gives 3,000 ms.
                nextDelay = (int) (nextDelay * factor);
                factorInfo = " delayFactor:" + factor;
            }
            hasLastAttempt = lastConnectionTime != 0L;
        }
        String lastAttemptString;
        if (hasLastAttempt) {
            calendar.setTimeInMillis(lastConnectionTime);
            lastAttemptString = "LastAttempt:" + calendar.toMillisString();
            if (shuttingDown) {
                lastAttemptString = "LastAttempt:UNKNOWN";
            }
        } else {
            lastAttemptString = "LastAttempt:UNKNOWN";
        }
        // Stored as the planned attempt time; the next computeDelayLimit measures elapsed time
        // from it.
        lastConnectionTime = currentTimeMillis() + nextDelay;
        calendar.setTimeInMillis(lastConnectionTime);
        StringBuilder builder = new StringBuilder(selected.toString());
        builder.append(" next attempt: ").append(calendar.toMillisString()).append(" delay:").append(nextDelay).append("ms; ")
                .append(lastAttemptString).append(" socketTimeout:").append(socketTimeout / 1000).append("sec; ")
                .append(" base=").append(baseTimeouts[timeoutLevel]).append(" range=").append(currentRange)
                .append(factorInfo);
        logInfo(builder.toString());
        // During shutdown the result is only 1 or 0, for whether the selected endpoint equals the
        // first connection, and the timeout does not grow.
        int result = sameEndpoint ? 1 : 0;
        if (!shuttingDown) {
            if (sameEndpoint) {
                increaseTimeout();
            }
            result = nextDelay;
        }
        return result;
    }

    private void increaseTimeout() {
        // For example, range 5,000 at level 0 becomes range 10,000 at level 1 (base 5,000). The
        // range stops at 20,000 and the level at 5 (base 60,000).
        currentRange = Math.min(currentRange + rangeStep, maxRange);
        timeoutLevel = Math.min(timeoutLevel + 1, baseTimeouts.length - 1);
        logInfo("Timeout increased base=" + baseTimeouts[timeoutLevel] + " range=" + currentRange);
    }

    private int computeDelayLimit() {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        long currentTime = currentTimeMillis();
        long elapsedEnd = lastConnectionTime;
        long elapsedStart = 0L;
        // Once shutdown is complete, a call with no earlier attempt records now and returns 0.
        // Otherwise the socket timeout steps up from 10,000 to 20,000 to 30,000 and stays there,
        // and the time since the planned attempt is subtracted.
        if (shutdown) {
            if (elapsedEnd == elapsedStart) {
                lastConnectionTime = currentTime;
                return 0;
            }
            socketTimeout = Math.min(MAX_SOCKET_TIMEOUT, Math.max(socketTimeout + TIMEOUT_STEP, MAX_RANGE));
            elapsedEnd = currentTime;
            elapsedStart = lastConnectionTime;
        }
        // For example, level 1 with a random extra of 3,000 gives 2,000 + 5,000 + 3,000 = 10,000.
        // Measured 4,000 ms after the planned attempt, the limit is 6,000. When shutdown is
        // complete, a negative result becomes 0.
        int maxDelay = Math.min(MAX_DELAY, randomizedTimeout(true) - (int) (elapsedEnd - elapsedStart));
        if (shutdown) {
            maxDelay = maxDelay < 0 ? 0 : maxDelay;
        }
        return maxDelay;
    }

    int randomizedTimeout(boolean retry) {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        // A retry adds a random extra in [0, currentRange); otherwise the full range is added. For
        // example, level 0 with range 5,000 and no retry gives 2,000 + 0 + 5,000 = 7,000.
        int randomBound = retry ? 1 : 0;
        int extra;
        if (shutdown) {
            if (!retry) {
                extra = currentRange;
                return Math.min(CONNECT_OFFSET + baseTimeouts[timeoutLevel] + extra, MAX_DELAY);
            }
            randomBound = currentRange;
        }
        if (randomBound > 0) {
            extra = random.nextInt(currentRange);
        } else {
            extra = currentRange;
        }
        return Math.min(CONNECT_OFFSET + baseTimeouts[timeoutLevel] + extra, MAX_DELAY);
    }

    /**
     * Counts the steps from index forward to the first position equal to current, wrapping to the
     * start if needed. It then adds the non-matching positions backward from index - 1, continuing
     * from the end when hasDelay is set, and returns 1 over the total.
     */
    static double delayFactor(List<ConnectionParams> sortedList, int index, ConnectionParams current, boolean hasDelay) {
        boolean shuttingDown = ShutdownAction.isShuttingDown();
        double factor = 1.0;
        if (shuttingDown) {
            return factor;
        }
        int total = 0;
        boolean found = false;
        // forward from the index, then from the start if nothing matched
        for (int pos = index; !found && pos < sortedList.size(); pos++) {
            total++;
            if (current.equals(sortedList.get(pos))) {
                found = true;
            }
        }
        if (!found) {
            for (int pos = 0; !found && pos < sortedList.size(); pos++) {
                total++;
                if (current.equals(sortedList.get(pos))) {
                    found = true;
                }
            }
        }
        found = false;
        // backward from just before the index
        for (int pos = index - 1; !found && pos >= 0; pos--) {
            if (current.equals(sortedList.get(pos))) {
                found = true;
            } else {
                total++;
            }
        }
        // For example, index 0 with current A: forward gives 1 and backward has nothing, so
        // without hasDelay the factor is 1.0; with hasDelay, C and B add 2, giving 1/3.
        if (!found && hasDelay) {
            for (int pos = sortedList.size() - 1; !found && pos >= 0; pos--) {
                if (current.equals(sortedList.get(pos))) {
                    found = true;
                } else {
                    total++;
                }
            }
        }
        factor = 1.0 / Math.max(1, total);
        return factor > 0.0 ? factor : 1.0;
    }

    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private static void logInfo(String message) {
        LOG.info(LOG_PREFIX + "{}", message);
    }
}
