package obtator.jutils.thread;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obtator.jutils.SLogging;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.jutils.ProgramUtils;

/**
 * Tracks recently-seen exceptions and decides whether to log or silence them.
 * <p>
 * Each exception is fingerprinted by its top stack frame (the second frame for
 * warnings) and cached with a timestamp.  A repeat within {@code fastWindowMs}
 * flags the fingerprint and is suppressed; a flagged fingerprint stays
 * suppressed until {@code slowWindowMs} has passed.
 * </p>
 * <b>Threading:</b> all map access is synchronized.
 */
public class ExceptionThrottle {
	public static void reset() {
		ThrottleEntry.reset();
	}

	/**
	 * default period of the eviction task (6 minutes)
	 */
	private static final long DEFAULT_EXPIRY_MS = 6 * 60_000L;

	/** default fast window */
	private static final long POLL_INTERVAL_MS = 1_000L;

	/** default slow window */
	private static final long CLEANUP_DELAY_MS  = 5_000L;
	/**
	 * These short windows replace the 1s fast and 5s slow windows when
	 * ProgramUtils.useShortThrottleWindows() is true.
	 */
	private static final long SHORT_DELAY_MS    =   300L;

	private static final long MEDIUM_DELAY_MS   =   500L;
	/** trigger eviction once the map holds more than this many entries */
	private static final int  MAX_ENTRIES       = 1_000;

	// ── shared timer (daemon thread) ────────────────────────────────────
	private static final Timer SHARED_TIMER =
			new Timer(NamedThread.decorateName("TimedMapCompressor"), true); // daemon

	// ── fields ──────────────────────────────────────────────────────────
	private final Map<String, ThrottleEntry> entries;
	private final long expiryMs;          // eviction task period
	private long fastWindowMs;  // a repeat within this window gets flagged
	private final long slowWindowMs; // a flagged fingerprint stays suppressed this long
	private final Timer timer;
	private final TimerTask cleanupTask;
	private boolean cleanupScheduled;

	// ── construction ────────────────────────────────────────────────────

	public int size() {
		return entries.size();
	}

	/** Uses default 6-minute eviction period and the shared timer. */
	public ExceptionThrottle() {
		this(DEFAULT_EXPIRY_MS);
	}

	/**
	 * Uses the shared timer with a custom eviction period.
	 *
	 * @param expiryMs  milliseconds between runs of the eviction task
	 */
	public ExceptionThrottle(long expiryMs) {
		this(expiryMs, SHARED_TIMER);
	}

	/**
	 * Constructor with a caller-supplied timer.
	 */
	public ExceptionThrottle(long expiryMs, Timer timer) {
		this.entries = Collections.synchronizedMap(new HashMap<>());
		this.cleanupScheduled = false;
		cleanupTask = new EvictionTask(this);
		this.expiryMs    = expiryMs;
		if (ProgramUtils.useShortThrottleWindows()) {
			fastWindowMs = SHORT_DELAY_MS;
			slowWindowMs = MEDIUM_DELAY_MS;
		} else {
			fastWindowMs = POLL_INTERVAL_MS;
			slowWindowMs = CLEANUP_DELAY_MS;
		}
		this.timer       = timer;
	}

	public void cancelTimer() {
		// The default constructors pass SHARED_TIMER, so calling this on such an instance stops
		// the timer for every throttle.
		timer.cancel();
	}

	/** Cancels the shared timer. */
	public static void cancelSharedTimer() {
		// After this, a throttle that tries to schedule its eviction task gets
		// IllegalStateException from the timer.
		SHARED_TIMER.cancel();
	}

	// ── eviction ────────────────────────────────────────────────────────

	/**
	 * When the map is over {@code MAX_ENTRIES}, evict entries whose
	 * slowWindowMs has elapsed.
	 */
	final synchronized void evictExpired() {
		// Below the threshold nothing is removed; above it, entries go by the age of their last
		// timestamp, flagged or not.
		if (entries.size() > MAX_ENTRIES) {
			final long now = System.currentTimeMillis();
			for (final Iterator<String> it = entries.keySet().iterator(); it.hasNext();) {
				final String id = it.next();
				if (now - entries.get(id).getTimestamp() > slowWindowMs) {
					it.remove();
				}
			}
		}
	}

	// ── public API ──────────────────────────────────────────────────────

	/**
	 * Whether the supplied {@code Throwable} should be suppressed.
	 *
	 * @return {@code true} — suppress this occurrence;<br>
	 *         {@code false} — log it
	 */
	public synchronized boolean isRateLimited(final Throwable throwable) {
		final StackTraceElement[] trace = throwable.getStackTrace();
		// Throwables without a trace all share the "" key; warnings use the second frame, falling
		// back to the first with a one-frame trace.
		Serializable triggerName = "";
		if (throwable instanceof SLogging.Warning && trace.length > 1)
			triggerName = trace[1];
		else if (trace.length > 0)
			triggerName = trace[0];

		// StackTraceElement.toString() forms the key, so class, method, file and line all separate
		// fingerprints.
		final String triggerId = "" + triggerName;

		final long currentTime = System.currentTimeMillis();
		ThrottleEntry entry = entries.get(triggerId);
		int throttle = 0;

		if (entry != null) {
			// Eviction is scheduled at most once per instance, and only on a repeat seen while
			// over MAX_ENTRIES.
			if (!cleanupScheduled && entries.size() > MAX_ENTRIES) {
				// the eviction task always runs on the shared timer
				SHARED_TIMER.schedule(cleanupTask, 100, expiryMs);
				cleanupScheduled = true;
			}
			// With 1s/5s windows: seen at 0 logs; repeat at 400 flags and suppresses; at 3000
			// still suppressed, timestamp kept at 400; at 5400 released and logged.
			if (entry.isFlagged()) {
				if (currentTime - entry.getTimestamp() < slowWindowMs) {
					throttle = 1;
				} else {
					entries.remove(triggerId);
					entries.put(triggerId, new ThrottleEntry(currentTime, false));
					throttle = 0;
				}
			} else if (currentTime - entry.getTimestamp() < fastWindowMs) {
				entries.remove(triggerId);
				entries.put(triggerId, new ThrottleEntry(currentTime, true));
				throttle = 1;
			} else {
				entries.remove(triggerId);
				entries.put(triggerId, new ThrottleEntry(currentTime, false));
				throttle = 0;
			}
		} else {
			entries.put(triggerId, new ThrottleEntry(currentTime, false));
			throttle = 0;
		}
		int result = throttle;
		// Runs on every call: OptimizedTimer is disabled whenever StringUtils has no args.
		if (StringUtils.getArgs() == null)
			OptimizedTimer.setEnabled(false);
		return result != 0;
	}
}
