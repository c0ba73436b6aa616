package obtator.jutils.thread;

/**
 * Factory for use by Snoozer2 to get a concrete instance 
 * with a Runnable task payload and a millisecond delay.
 * </p>
 * <p>
 * Unless a factory has been set, an AwtSnoozerFactory from this package
 * is loaded by reflection on first use.
 *
 */
public class Snoozers2 {
	private static volatile SnoozerFactory factory;
	
	/**
     * set the factory used to instantiate new Snoozer2 instances
	 * @param f the (possibly null) factory used to construct new snoozers
	 */
	public static void setFactory(SnoozerFactory f) {
		// Passing null makes the next create() load the default factory again.
		factory = f;
	}
	
    /**
	 * @param delay initial delay before its scheduled for the first time 
	 * @param repeat whether it fires once or in a continuous cycle
	 * @param firingCycle how long between fires
	 * @param task to run during firing event
	 * @return concrete Snoozer2 built by the current factory
	 */
	public static Snoozer2 create(int delay, boolean repeat, int firingCycle , Runnable task) {
		return getFactory().create(firingCycle, repeat, delay, task);
 	}

	/**
	 * retrieve the current factory, loading the default one if none is set
	 * @return concrete factory instance
     */
	private static SnoozerFactory getFactory() {
		// Single volatile read, so the check and the return use the same value.
		SnoozerFactory f = factory;
		if (f == null) {
			try {
				String className = Snoozers2.class.getPackage().getName() + ".AwtSnoozerFactory";
				f = (SnoozerFactory) Class.forName(className).newInstance();
			} catch (Exception e) {
				// Nothing is cached on failure, so the next call retries the load.
				throw new RuntimeException(e);
			}
			// Concurrent first calls may each load a factory; the last assignment stays.
			factory = f;
		}
		return f;
	}
	
}
