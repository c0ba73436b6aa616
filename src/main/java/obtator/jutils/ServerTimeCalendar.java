package obtator.jutils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.FilteredDateFormat;
import obtator.jconnection.NetworkTimestamp;

/**
 * Calendar whose current time follows the clock offset derived from incoming message timestamps. Also provides
 * time formatting helpers.
 */
public class ServerTimeCalendar extends GregorianCalendar {
	private static final Logger logger = LogManager.getLogger(ServerTimeCalendar.class);

	/**
	 * Largest network delay for which the clock offset is still adjusted.
	 */
	private static final int OFFSET_JITTER_MS = 100;

	public static final int MILLIS_PER_SECOND = 1000;

	/**
	 * Interval for checking the system clock for changes.
	 */
	private static final int SYNC_INTERVAL_MS = MILLIS_PER_SECOND * 5;

	private static final String NOT_AVAILABLE = "n/a";

	/**
	 * Shared instance for UTC formatting.
	 */
	private static final ServerTimeCalendar utcCalendar;

	/**
	 * Shared instance for local time formatting.
	 */
	private static final ServerTimeCalendar localCalendar;

	/**
	 * Used only by adjustOffset to compare calendar dates.
	 */
	private static final ServerTimeCalendar comparisonCalendar;

	static {
		localCalendar = new ServerTimeCalendar();
		comparisonCalendar = new ServerTimeCalendar();
		utcCalendar = new ServerTimeCalendar();
		// The zone is set after construction; the overridden setTimeZone keeps the instant and
		// recomputes the fields.
		utcCalendar.setTimeZone(TimeZones.GMT_ZONE);
	}

	private static final SimpleDateFormat timeFormat = new FilteredDateFormat("MMM d");

	private static final SimpleDateFormat dateTimeFormat = new FilteredDateFormat("MMM d, y HH:mm:ss z");

	/**
	 * Added to the system or fixed time by currentTimeMillis. Volatile, so a reset by the watcher
	 * thread is visible to readers.
	 */
	private static volatile long offsetMillis;

	/**
	 * Change of the offset made by the last adjustment.
	 */
	private static volatile long offsetDelta;

	/**
	 * 0 means "use the system clock", so the epoch instant itself cannot be fixed.
	 */
	private static volatile long fixedTimeMillis;

	public static final long getOffsetMillis() {
		return offsetMillis;
	}

	public static long getOffsetDelta() {
		return offsetDelta;
	}

	/**
	 * Sets a fixed time that replaces the system clock.
	 *
	 * @param fixedTimeMillis new fixed time. Reset to 0 for restoring default behavior.
	 */
	public static void setFixedTime(long fixedTimeMillis) {
		ServerTimeCalendar.fixedTimeMillis = fixedTimeMillis;
	}

	/**
	 * Sets a factory helper class for creating Thread instances to monitor system clock changes.
	 *
	 * @param threadFactory factory class
	 */
	public static void setThreadFactory(ThreadSupplier threadFactory) {
		ServerTimeCalendar.threadFactory = threadFactory;
	}

	/**
	 * Set to true by the clock watcher whenever it resets the offset.
	 */
	private static final AtomicBoolean offsetSet;

	static {
		offsetSet = new AtomicBoolean();
	}

	/**
	 * Started at most once, on the first non-zero offset, and only when the factory returns a
	 * thread.
	 */
	private static Thread syncThread;

	private static ThreadSupplier threadFactory;

	static {
		// Setting a null factory stops the watcher from being started.
		threadFactory = new ClockThreadFactory();
	}

	/**
	 * Starts at the offset-adjusted time; the long constructor takes the millis as given.
	 */
	public ServerTimeCalendar() {
		this.setTimeInMillis(currentTimeMillis());
	}

	public ServerTimeCalendar(long millis) {
		this.setTimeInMillis(millis);
	}

	/**
	 * Sets the time zone, completing the field computations before and after the change.
	 *
	 * @param zone new time zone
	 */
	@Override
	public void setTimeZone(TimeZone zone) {
		// complete() before the switch folds pending field changes into the instant; complete()
		// after recomputes the fields for the new zone.
		this.complete();
		super.setTimeZone(zone);
		this.complete();
	}

	//---------------------------------------------------------------------------------------------------------

	public static String getTimeWithMillis() {
		// All static getters share localCalendar, and each one resets its time first.
		localCalendar.setTimeInMillis(ServerTimeCalendar.currentTimeMillis());
		String result = localCalendar.toMillisString();
		return result;
	}

	public static String getRawTimeWithMillis() {
		// Uses the system or fixed time without the server offset.
		localCalendar.setTimeInMillis(getSystemTimeMillis());
		return localCalendar.toMillisString();
	}

	public static String getTimeString() {
		localCalendar.setTimeInMillis(ServerTimeCalendar.currentTimeMillis());
		String result = localCalendar.toHhMmSs();
		return result;
	}

	public static String getDateTimeString() {
		localCalendar.setTimeInMillis(ServerTimeCalendar.currentTimeMillis());
		String result = formatDate(localCalendar) + " " + localCalendar.toHhMmSs();
		return result;
	}

	public static String getShortDateTime() {
		long curMillis = ServerTimeCalendar.currentTimeMillis();
		localCalendar.setTimeInMillis(curMillis);
		// The date comes from the "MMM d" pattern and the time from localCalendar, e.g. "Mar 5
		// 14:07".
		String timeString = timeFormat.format(Long.valueOf(curMillis));
		String result = timeString + " " + localCalendar.toShortTimeString();
		return result;
	}

	public static String getFullDateTime() {
		long curMillis = ServerTimeCalendar.currentTimeMillis();
		localCalendar.setTimeInMillis(curMillis);
		String result = dateTimeFormat.format(curMillis);
		return result;
	}

	//---------------------------------------------------------------------------------------------------------

	/**
	 * Sets the time zone used for local time formatting, if it differs from the current one.
	 *
	 * @param zone time zone being set
	 */
	public static void setLocalTimeZone(TimeZone zone) {
		// This compares references, so an equal but distinct TimeZone is still applied.
		if (zone != localCalendar.getTimeZone()) {
			localCalendar.setTimeZone(zone);
		}
	}

	public final String toMillisString() {
		return
		padTwoDigits(this.get(HOUR_OF_DAY)) + ":" +
		padTwoDigits(this.get(MINUTE)) + ":" +
		padTwoDigits(this.get(SECOND)) + ":" +
		padMillis(this.get(MILLISECOND));
	}

	public String toShortTimeString() {
		// An instant within the first second of the epoch (0-999 ms) prints "??:??", and 1000-1999
		// ms prints "00:00".
		boolean around = this.getEpochSeconds() == 0;
		if (around) {
			return "??:??";
		}
		around = this.getEpochSeconds() == 1;
		if (around) {
			return "00:00";
		}
		return this.toHhMm();
	}

	public int getEpochSeconds() {
		// Truncates toward zero and narrows to int, e.g. 1999 ms gives 1.
		return (int)(super.getTimeInMillis() / MILLIS_PER_SECOND);
	}

	protected String toHhMm() {
		String result = padTwoDigits(this.get(HOUR_OF_DAY)) + ":" + padTwoDigits(this.get(MINUTE));
		return result;
	}

	public final String toHhMmSs() {
		return
		padTwoDigits(this.get(HOUR_OF_DAY)) + ":" +
		padTwoDigits(this.get(MINUTE)) + ":" +
		padTwoDigits(this.get(SECOND));
	}

	/**
	 * Builds year + MM + dd, with MONTH being zero-based; month index 2 and day 5 give "0305"
	 * after the year. For four-digit years, the keys sort as strings in date order, which
	 * adjustOffset relies on.
	 */
	public static final String formatDateKey(Calendar cal) {
		int month = 1 + cal.get(MONTH);
		int day = cal.get(DAY_OF_MONTH);
		StringBuilder builder = new StringBuilder();
		builder.append(cal.get(YEAR));
		if (month < 10) {
			builder.append('0');
		}
		builder.append(month);
		if (day < 10) {
			builder.append('0');
		}
		builder.append(day);
		return builder.toString();
	}

	public static final String formatDate(Calendar cal) {
		String result = String.format("%s-%s-%s", cal.get(YEAR), padTwoDigits(cal.get(MONTH) + 1),
				padTwoDigits(cal.get(DAY_OF_MONTH)));
		return result;
	}

	public final String getDateKey() {
		return formatDateKey(this);
	}

	public final String getUtcDateTime() {
		// Works on a copy, so this calendar's zone is left unchanged.
		ServerTimeCalendar cal = this.copy();
		cal.setTimeZone(TimeZones.GMT_ZONE);
		String result = cal.getDateKey() + "-" + cal.toHhMmSs();
		return result;
	}

	public static final String getUtcNowDateTime() {
		utcCalendar.setTimeInMillis(ServerTimeCalendar.currentTimeMillis());
		String result = utcCalendar.getDateKey() + "-" + utcCalendar.toHhMmSs();
		return result;
	}

	public ServerTimeCalendar copy() {
		// Carries over only the instant and the zone.
		ServerTimeCalendar calendar = new ServerTimeCalendar(this.getTimeInMillis());
		calendar.setTimeZone(this.getTimeZone());
		return calendar;
	}

	//---------------------------------------------------------------------------------------------------------

	/**
	 * Logs a comparison of a reported timestamp with the local clock, together with the network and dispatcher
	 * delays.
	 */
	protected static void logClockSync(String contextName, long newTimeStamp, long oldTimeStamp,
									   List<NetworkTimestamp> netTimes, long lastRequestTimeMsec) {
		Date syncTime = new Date(newTimeStamp);
		Date oldTime = new Date(oldTimeStamp);
		// might be negative.
		long timeDiff = syncTime.getTime() - oldTime.getTime();

		// Delay from the first network timestamp to the local time; shown as "n/a" when there are
		// no timestamps.
		long networkDelay = netTimes == null
			? Long.MAX_VALUE
			: !netTimes.isEmpty()
				? oldTimeStamp - netTimes.get(0).getCreatedAt()
				: Long.MAX_VALUE;

		// Long.MAX_VALUE marks an unknown request time.
		long syncMsecDelta = lastRequestTimeMsec == Long.MAX_VALUE
			? Long.MAX_VALUE
			: System.currentTimeMillis() - lastRequestTimeMsec;

		String pattern = "yyyy-MM-dd HH:mm:ss.SSS (z)";
		// The formats are created per call rather than shared.
		DateFormat df = new FilteredDateFormat(pattern);
		DateFormat utcFormat = new FilteredDateFormat(pattern);
		utcFormat.setTimeZone(TimeZones.GMT_ZONE);
		logger.info(String.format(Locale.US, "CCP reported time: %s [%d], local time: %s, local time: %s, "
										+ "difference in seconds: %.3f, handling delta:%s, dispatcher delay:%s [%s]",
			utcFormat.format(syncTime), // CCP reported time in UTC
			newTimeStamp,
			utcFormat.format(oldTime), // local time in UTC
			df.format(oldTime), // local time in local timezone
			timeDiff * 1.0 / MILLIS_PER_SECOND,
			networkDelay == Long.MAX_VALUE ? NOT_AVAILABLE : networkDelay + "",
			syncMsecDelta == Long.MAX_VALUE ? NOT_AVAILABLE : syncMsecDelta + "",
			contextName));
	}

	public static final void logMessageTiming(long curMsgTimeMillis, List<NetworkTimestamp> netTimes,
											  String contextName, long lastRequestTimeMsec) {
		long oldTimeStamp = adjustOffset(curMsgTimeMillis, netTimes, false);
		if (oldTimeStamp > 0) {
			logClockSync("Msg" + contextName, curMsgTimeMillis, oldTimeStamp, netTimes, lastRequestTimeMsec);
		}
	}

	/**
	 * Computes the time of the message based on the network time delay and updates the clock offset.
	 *
	 * @param curMsgTimeMillis time of the message
	 * @param netTimes         network timestamps of the message
	 * @param offsetFirstTime  skips the check against moving the date back
	 * @return system time in ms
	 */
	protected static final long adjustOffset(long curMsgTimeMillis, List<NetworkTimestamp> netTimes,
											 boolean offsetFirstTime) {
		long curSysTimeMillis = getSystemTimeMillis();
		long offsetTimeMillis = offsetMillis;
		long networkDelayInSeconds = 0;
		if (netTimes != null && !netTimes.isEmpty()) {
			// More than one network timestamp: the offset stays unchanged.
			if (netTimes.size() > 1) {
				return curSysTimeMillis;
			}
			// The value is in milliseconds. A creation time ahead of the system clock counts as
			// zero delay.
			networkDelayInSeconds = Math.max(curSysTimeMillis - netTimes.get(0).getCreatedAt(), 0L);
		}
		// No adjustment when the network delay exceeds the jitter limit.
		if (networkDelayInSeconds > OFFSET_JITTER_MS) {
			return curSysTimeMillis;
		}
		// Example: message 10000, delay 40, system 10500 give newTime 10040 and offset -460.
		long newTime = curMsgTimeMillis + networkDelayInSeconds;
		long newOffset = newTime - curSysTimeMillis;
		// A negative offset is kept only if it leaves the calendar date unchanged; one landing on
		// the previous day, for instance just after midnight, is skipped.
		if (!offsetFirstTime && newOffset < 0) {
			// Skip an offset that would move the clock back to an earlier date.
			comparisonCalendar.setTimeInMillis(curSysTimeMillis);
			String dateKey = formatDateKey(comparisonCalendar);
			comparisonCalendar.setTimeInMillis(curSysTimeMillis + newOffset);
			String suggestedDateKey = formatDateKey(comparisonCalendar);
			if (suggestedDateKey.compareTo(dateKey) < 0) {
				logger.warn("Setting time offset SKIPPED: now {} suggested {}, suggestedOffset {}", dateKey,
					suggestedDateKey, newOffset);
				return curSysTimeMillis;
			}
		}

		offsetMillis = newOffset;
		offsetDelta = offsetMillis - offsetTimeMillis;
		logger.info("Setting time offset to {} diff {}", offsetMillis, offsetDelta);
		// If the factory returns null, the start is retried on the next adjustment.
		if (offsetMillis != 0 && syncThread == null && threadFactory != null) {
			syncThread = threadFactory.newThread();
			if (syncThread != null) {
				syncThread.start();
			}
		}
		return curSysTimeMillis;
	}

	//---------------------------------------------------------------------------------------------------------

	public static final long currentTimeMillis() {
		return getSystemTimeMillis() + offsetMillis;
	}

	private static final long getSystemTimeMillis() {
		return getSystemOrFixedTime();
	}

	public static final long getSystemOrFixedTime() {
		return fixedTimeMillis != 0 ? fixedTimeMillis : System.currentTimeMillis();
	}

	/**
	 * Pads a number to two digits.
	 */
	public static final String padTwoDigits(int digits) {
		return digits < 10 ? "0" + digits : "" + digits;
	}

	protected static final String padMillis(int millis) {
		// 7 gives "007", 42 gives "042", and 123 stays "123".
		String pad = (millis < 10 ? "00" : millis < 100 ? "0" : "");
		return pad + millis;
	}

	/**
	 * Resets the time offset whenever the system clock goes back or jumps ahead.
	 */
	static void watchClockChanges() {
		logger.info("Starting");
		long lastTime = getSystemTimeMillis();
		while (true) {
			try {
				// An interrupt is logged and the loop goes on, so this thread never exits.
				Thread.sleep(SYNC_INTERVAL_MS);
			} catch (InterruptedException e) {
				logger.error(e);
			}
			long curTime = getSystemTimeMillis();
			// Checks run every 5000 ms, so a gap over 10000 ms means the clock jumped ahead by
			// more than about 5 s; a backward step also resets the offset. A fixed time never
			// triggers either case.
			if (curTime < lastTime || curTime - lastTime > 10000L) {
				logger.info("SYSTEM CLOCK HAS BEEN CHANGED BY USER; RESETTING TIME OFFSET TO ZERO");
				offsetMillis = 0L;
				offsetSet.set(true);
			}
			lastTime = curTime;
		}
	}
}
