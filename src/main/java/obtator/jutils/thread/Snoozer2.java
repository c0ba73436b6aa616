package obtator.jutils.thread;

/**
 * Snoozer2 provides an API for generating timeouts of various kinds.
 * A snoozer runs a task after a delay, either once or repeatedly.
 * <pre>
 * // create new Snoozer2 that fires once after 100ms
 * Snoozer2 s1 = snoozeOnce(100, task);
 * s1.cancel();
 * // create new Snoozer2 that fires every 250ms
 * Snoozer2 s2 = snoozeRepeatedly(250, task)
 * s2.cancel();
 * </pre></p>
 * 
 * <p>Snoozer2 instances are created through the Snoozers2 factory, which by
 * default loads an AWT based factory.  Another factory may be supplied:
 * <pre>
 * Snoozers2.setFactory(factory);
 * </pre></p>
*/
public abstract class Snoozer2 {

    /**
     * Shared do-nothing instance; a field can hold it instead of null and still be cancelled.
     */
    public static final Snoozer2 NONE = new NoOpSnoozer();
    
    // common millisecond delays
    public static final int DELAY_5S   = 5000;
    public static final int DELAY_4S   = 4000;
    public static final int DELAY_3S   = 3000;
    public static final int DELAY_2S   = 2000;
    public static final int DELAY_1S   = 1000;
    public static final int DELAY_30S  = 30000;
    public static final int DELAY_60S  = 60_000;
    public static final int DELAY_500MS = 500;
    public static final int DELAY_300MS = 300;
    public static final int DELAY_250MS = 250;
    public static final int DELAY_100MS = 100;
    public static final int DELAY_10MS  = 10;
    public static final int NO_DELAY = 0;
    
    /**
     * Firing cycle passed by snoozeOnce and snoozeRepeatedly; how -1 is handled is left to the
     * factory.
     */
    protected static final int NEVER = -1;

    /**
     * @param initialDelay the millisecond delay before the first run
     * @param interval the millisecond value passed to the factory as firing cycle
     * @param task runnable to run
     * @return Snoozer2
     * @deprecated use snoozeOnce(int delay, Runnable task) and snoozeRepeatedly instead
     */
    @Deprecated
    public static Snoozer2 snooze(final int initialDelay, final int interval, final Runnable task) {
    		// Passes repeat=false; whether the interval still causes repeats is decided by the
    		// factory.
    		return Snoozers2.create(initialDelay, false, interval, task);
    }

    /**
     * @param millis  the millisecond value passed to the factory as firing cycle
     * @param task runnable to run
     * @return Snoozer2
     * @deprecated use snoozeOnce(int delay, Runnable task) and snoozeRepeatedly instead
     */
    @Deprecated
    public static Snoozer2 snooze(final int millis, final Runnable task) {
    		// The argument becomes the firing cycle and the initial delay is fixed: snooze(250,
    		// task) calls create(100, false, 250, task).
    		return Snoozers2.create(DELAY_100MS,false, millis, task);
    }

    /**
     * @param task to be run once after 100ms
     * @return Snoozer2
     */
    public static Snoozer2 snooze(final Runnable task) {
        return Snoozer2.snoozeOnce(DELAY_100MS, task);
    }

    /** 
     * snooze for a given decay duration and then call the provided runnable task
     * firesOnce
     * @param delayMs  duration to hold off/snooze
     * @param task     the runnable call upon completion of the delay 
     * @return Snoozer2
     */
    public static Snoozer2 snoozeOnce(int delayMs, Runnable task) {
 		// Throws RuntimeException if no factory is set and the default one cannot be loaded.
 		return Snoozers2.create(delayMs,false, NEVER, task);
	}

    /** 
     * snooze for a given decay duration and then call the provided runnable task
     * firesRepeatedly
     * @param delayMs  duration to hold off/snooze
     * @param task     the runnable call upon completion of the delay 
     * @return Snoozer2
     */
    public static Snoozer2 snoozeRepeatedly(int delayMs, Runnable task) {
 		// Only repeat differs from snoozeOnce; delayMs is still passed as the initial delay.
 		return Snoozers2.create(delayMs, true, NEVER, task);
	}
    
    /**
     * null-safe cancel
     * @param snoozer
     */
    public static void cancel(Snoozer2 snoozer) {
		if (snoozer != null)
			snoozer.cancel();
	}

    /**
     * init millisecond delays
     * @param initialDelay when first kicked off, set to initialDelay for the first setting
     * @param delay an overall delay across subsequent settings during the decay period of the timer
     */
    public abstract void setDelays(int initialDelay, int delay);

	/**
	 * init millisecond delays
	 * @param delay overall delay across all settings during the decay period of the timer
	 */
    public abstract void setDelay(int delay);

    /** 
     * set whether the call runnable is fired once per start or repeatedly
     * for as long as the snoozer is active
     * @param bool
     */
	public abstract void setRepeat(boolean bool);


	
	/**
	 * start the timer or start it once more after having last cancelled
	 * or let it run to completion if fireOnce
	 */
	public abstract void start();
	
	/**
	 * As start() describes, a cancelled snoozer can be started again.
	 */
	public abstract void cancel();

	/**
	 * set the timer's timeout decay period back to its starting point,
	 * stop if hot and ready to go again on tap from when last kicked off.
	 */
	public abstract void reset();
	
}
