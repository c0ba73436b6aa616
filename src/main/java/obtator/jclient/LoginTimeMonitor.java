/*
 * Singleton that logs timed login milestones with delays since start, since the thread's last
 * event and since any thread's last event. When the "login.warning.threadhold.seconds" property is
 * set, it can also file a slow-login diagnostics report. After the first report it is disabled,
 * and a global setting stops another report for a week. turnOff resets the clocks and stops
 * warnings.
 */
package obtator.jclient;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.JtsSettings;
import obtator.jutils.NamedThread;
import obtator.jutils.ServerTimeCalendar;
import obtator.jutils.SLogging;
import obtator.jutils.StringUtils;

/**
 * Monitors login time and logs the delays between login steps.
 * 
 * If the login takes longer than the threshold given by the system property
 * "login.warning.threadhold.seconds", a diagnostics report is sent,
 * at most once a week (remembered via global setting).
 */
public class LoginTimeMonitor {
	static final Logger logger = LogManager.getLogger(LoginTimeMonitor.class);

	/** Warning time threshold (msec); Long.MAX_VALUE turns the warning off. */
	private static final long warningThresholdMillis =  parseThresholdSeconds(
		System.getProperty("login.warning.threadhold.seconds"),
		Long.MAX_VALUE);
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms.
	 */
	private static final long ONE_WEEK_MILLIS = 1000L * 60 * 60 * 24 * 7;

	private static final ServerTimeCalendar calendar = new ServerTimeCalendar();

    /**
     * Declared after the threshold and calendar, because the constructor reads the threshold and
     * logs through the calendar, and static fields initialize in text order.
     */
    public static final LoginTimeMonitor INSTANCE = new LoginTimeMonitor();

    private final AtomicLong lastEventTime = new AtomicLong(System.currentTimeMillis());
    /**
     * Holds a ThreadDelayTracker for each thread, read through get() when an event is logged.
     */
    private final ThreadLocal<ThreadDelayTracker> threadDelayTracker = new PerThreadState(this);

	private long startTime = System.currentTimeMillis();

	private boolean warningEnabled;

	public void turnOff() {
		// Logged before the reset, so the TURN OFF line still shows delays measured from the old
		// start.
		logMonitorEvent("DelayReporter", "TURN OFF", "turnOff");
		startTime = System.currentTimeMillis();
		lastEventTime.set(System.currentTimeMillis());
		warningEnabled = false;
	}

	private LoginTimeMonitor() {
		if (warningThresholdMillis != Long.MAX_VALUE) {
			warningEnabled = true;
			logMonitorEvent("DelayReporter", "Setting", "WARNING_TIME_THRESHOLD = " + warningThresholdMillis + "ms");
		}
	}

    private void logMonitorEvent(String cls, String tag, String method) {
        long eventTime = System.currentTimeMillis();
		calendar.setTimeInMillis(eventTime);

        // getAndSet returns the previous global event time and stores this one, so each event's
        // global delay is measured from the event just before it, whatever thread logged that one.
        long globalLastEventTime = lastEventTime.getAndSet(eventTime); // AtomicLong in case used by several threads

        long threadLastEventTime = threadDelayTracker.get().exchangeLastCallTime(eventTime);
        // Example: start 1000, previous global event 4000, this thread's last event 2500, now
        // 5000. The line then shows since start 4000, thread delay 2500 and global delay 1000.
        String logString = String.format(
            "LOGIN_TIME_MONITOR\t %s %s since start = %s thread delay = %s global delay = %s tag=%s, cls=%s method=%s",
            warningEnabled, ServerTimeCalendar.getTimeString(),
            eventTime - startTime,
            eventTime - threadLastEventTime,
            eventTime - globalLastEventTime,
			tag, cls, method);
        logger.info(logString);

		lastTag = tag;
		lastMethod = method;
	}

	private String lastTag = null;
	private String lastMethod = null;

	/** Logs tag/method changes and sends a report once the login delay exceeds the threshold. */
	public void checkLoginDelay(String cls, String tag, String method) {
        boolean isLogged = false;
		// Logged only when both tag and method differ from the last logged pair. After (A, m1),
		// the call (A, m2) is skipped, but (B, m2) is logged.
		if (!StringUtils.isEqual(lastTag, tag) && !StringUtils.isEqual(lastMethod, method)) {
			logMonitorEvent(cls, tag, method);
			isLogged = true;
        }
        startTime = Math.min(startTime, System.currentTimeMillis());
        if (!warningEnabled)
            return;

        long delayMillis = System.currentTimeMillis() -  startTime;
        // With a threshold of 30000 ms and a start at 0, a call at 45000 carries on to the report.
        if (delayMillis <= warningThresholdMillis) {
          return;
        }

        long currentT = System.currentTimeMillis();
        long lastWarning = JtsSettings.getLong("Logon", "LastWarning", 0L);
        // The stored setting is the earliest time for the next report. It defaults to 0, so the
        // first ever check passes, and a skipped check leaves warnings on for later calls.
        if (currentT <= lastWarning) {
            return;
        }
        else {
            //disable after first try
            warningEnabled = false;
            if (!isLogged) {
                logMonitorEvent(cls, tag, method);
            }
        }

        SLogging.DiagnosticsReport report = new SLogging.DiagnosticsReport("Login Slow");
        // The report runs on a daemon thread, so it neither blocks the caller nor keeps the JVM
        // alive.
        NamedThread t = new DiagnosticsReportThread(this, "Logon Report", report);
        t.setDaemon(true);
        t.start();

        // next an one week
        JtsSettings.setString("Logon", "LastWarning", Long.toString(System.currentTimeMillis() + ONE_WEEK_MILLIS));
	}

    /**
     * Converts whole seconds to milliseconds, for example "30" to 30000. Null, blank or
     * non-numeric input returns the default.
     */
    public static long parseThresholdSeconds(String value, long defaultValue) {
      try {
        return Long.parseLong(value) * 1000;
      } catch (Exception e) {
        return defaultValue;
      }
    }

}
