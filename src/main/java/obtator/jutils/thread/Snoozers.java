/*
 * Factory that returns a new OptimizedTimer for a delay and listener; SnoozerProxy builds its
 * delegate here.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

public class Snoozers {
	public static final boolean	enabled					= true;

	public static Snoozer create(int delay, ActionListener listener) {
		return new OptimizedTimer(delay, listener);
	}
}
