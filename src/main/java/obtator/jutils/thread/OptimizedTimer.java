/*
 * Timer that runs its work on the AWT event thread. start() puts the timer in the shared
 * TimerQueue with an expiry of now plus the initial delay. schedule() posts the timer's
 * TimerRinger to the event thread; the ringer runs the single action listener and any timers
 * grouped with it by findOrAddCoarseTimer, then calls markRemoved. While enabled, stop() clears
 * the scheduled flag, so a ringer already posted does nothing. A static enabled switch, on by
 * default, changes the behavior of several methods.
 */
package obtator.jutils.thread;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;

/**
 * Snoozer implementation driven by a shared timer queue.
 *
 */
public class OptimizedTimer implements Snoozer {
	/**
	 * Package-visible so TimerRinger can log ring events and listener exceptions through it.
	 */
	static final Logger logger = LogManager.getLogger(OptimizedTimer.class);
	private static final int MAX_COARSE_SIZE = 10;

	/**
	 * Read in schedule(): when true, the ringer is posted straight to the system event queue
	 * instead of through SwingUtilities.invokeLater.
	 */
	private volatile boolean restartPending;

	/**
	 * While enabled, the result is true only when repeats is false and the action is a
	 * RepeatableRunnable. For example, repeats=false with a RepeatableRunnable action gives true,
	 * and repeats=true gives false. While disabled, the method just returns repeats.
	 */
	public boolean isRepeatable() {
		final boolean enabled = isEnabled();
		final boolean result = this.repeats;
		if (!enabled) {
			return result;
		}
		if (result) {
			return false;
		}
		return this.action instanceof RepeatableRunnable;
	}

	public int getRepeatDelay() {
		// Casts the action, so a ClassCastException follows unless the action is a
		// RepeatableRunnable, which is the case isRepeatable checks for.
		return ((RepeatableRunnable) this.action).getRepeatDelay();
	}

	@Override
	public void setRestartPending(final boolean restartPending) {
		this.restartPending = restartPending;
	}

	/**
	 * Set by markRemoved; TimerRinger skips removed group members, and findOrAddCoarseTimer reuses
	 * their slots.
	 */
	volatile boolean removed;

	/**
	 * When true and timers are enabled, TimerRinger logs every ring at info level.
	 */
	static boolean debugMode;
	private int initialDelay;
	private boolean repeats = true;
	private int delay;
	/**
	 * Absolute time in milliseconds, set through setExpiry, for example by the queue.
	 */
	private long expiry;
	private OptimizedTimer owner;
	private volatile boolean running;
	/**
	 * Set by schedule() and cleared by markRemoved; while enabled, TimerRinger fires only if it is
	 * still true.
	 */
	boolean scheduled;
	ActionListener action;
	private Runnable ringer;
	/**
	 * Group of timers fired together by this timer's ringer; for a new group, index 0 is the timer
	 * the group was made for.
	 */
	List<OptimizedTimer> coarseTimers;

	final long getExpiry() {
		return this.expiry;
	}

	final OptimizedTimer getOwner() {
		return this.owner;
	}

	final void setExpiry(final long expiry) {
		this.expiry = expiry;
	}

	final void setRunning(final boolean running) {
		this.running = running;
	}

	final void setOwner(final OptimizedTimer owner) {
		this.owner = owner;
	}

	public static final void setDebug(final boolean f) {
		debugMode = f;
	}

	public OptimizedTimer(final int delay, final ActionListener action) {
		this.delay = delay;
		// The initial delay starts equal to the delay; each timer creates its own ringer once and
		// reuses it on every post.
		this.initialDelay = delay;
		this.ringer = new TimerRinger(this);
		this.action = action;
	}

	private TimerQueue queue() {
		return TimerQueue.instance();
	}

	@Override
	public void removeActionListener(final ActionListener listener) {
		// Only one listener is held. While enabled, removing from an empty timer or removing the
		// held listener is silent, and any other listener logs a warning. While disabled, the
		// warning is logged even after a successful removal.
		final boolean disabled = isDisabled();
		if (!disabled && this.action == null) {
			return;
		}
		if (this.action == listener) {
			this.action = null;
			if (!disabled) {
				return;
			}
		}
		logger.warn("Error", WarningFactory.createWarning("Multiple listeners are not supported:"
				+ this.action + " vs remove:" + listener));
	}

	@Override
	public void setDelay(final int delay) {
		// While disabled the call is ignored entirely, so even a negative delay is accepted
		// without error.
		final boolean enabled = isEnabled();
		if (!enabled) {
			return;
		}
		if (delay < 0) {
			throw new IllegalArgumentException("Invalid delay: " + delay);
		}
		this.delay = delay;
	}

	@Override
	public int getDelay() {
		return this.delay;
	}

	@Override
	public void setInitialDelay(final int initialDelay) {
		// Same rule as setDelay: ignored while disabled, negative values rejected only while
		// enabled.
		final boolean enabled = isEnabled();
		if (!enabled) {
			return;
		}
		if (initialDelay < 0) {
			throw new IllegalArgumentException("Invalid initial delay: " + initialDelay);
		}
		this.initialDelay = initialDelay;
	}

	@Override
	public int getInitialDelay() {
		return this.initialDelay;
	}

	@Override
	public void setRepeats(final boolean flag) {
		this.repeats = flag;
	}

	@Override
	public boolean isRepeats() {
		return this.repeats;
	}

	@Override
	public void start() {
		// Uses the initial delay, not the delay: with an initial delay of 500 at time T, the
		// expiry is T+500.
		queue().add(this, System.currentTimeMillis() + getInitialDelay());
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void stop() {
		queue().remove(this);
		// Clearing scheduled after leaving the queue makes a ringer that is already posted skip
		// its listener while timers are enabled.
		markRemoved();
		this.owner = null;
	}

	@Override
	public void restart() {
		// Reschedules from now plus the initial delay, not the repeat delay.
		stop();
		start();
	}

	/**
	 * Synchronized with schedule() so the scheduled flag cannot be set and cleared at the same
	 * moment.
	 */
	synchronized void markRemoved() {
		this.scheduled = false;
		this.removed = true;
		this.coarseTimers = null;
	}

	synchronized void schedule() {
		// While enabled, a timer that is already scheduled returns at once, so repeated calls post
		// only one ringer. While disabled, a scheduled timer's ringer is both posted to the event
		// queue and passed to invokeLater.
		final boolean disabled = isDisabled();
		boolean postEvent = this.scheduled;
		if (!disabled) {
			if (postEvent) {
				return;
			}
			this.scheduled = true;
			postEvent = this.restartPending;
		}
		if (postEvent) {
			final Toolkit tk = Toolkit.getDefaultToolkit();
			tk.getSystemEventQueue().postEvent(new java.awt.event.InvocationEvent(tk, this.ringer));
			if (!disabled) {
				return;
			}
		}
		SwingUtilities.invokeLater(this.ringer);
	}

	/**
	 * Adds the timer to a group of at most MAX_COARSE_SIZE timers, reusing the slot of a removed one
	 * when the group is full. Returns the group's timer, or null when no slot was found.
	 */
	public OptimizedTimer findOrAddCoarseTimer(final OptimizedTimer timer) {
		// If this timer has no list, a new CoarseTimer (delay 0, no listener, repeats off) is made
		// whose list starts with this timer. For example, it adds the new timer as entry 1 and is
		// returned. A full list of 10 instead reuses the first removed entry. While disabled, the
		// scan starts at the list size, so it never runs and null is returned.
		final boolean enabled = isEnabled();
		OptimizedTimer coarseTimer = this;
		if (enabled && this.coarseTimers == null) {
			coarseTimer = new CoarseTimer(this, 0, null);
			coarseTimer.setRepeats(false);
			coarseTimer.coarseTimers = new ArrayList<OptimizedTimer>(MAX_COARSE_SIZE);
			coarseTimer.coarseTimers.add(this);
		}
		final List<OptimizedTimer> ctimers = coarseTimer.coarseTimers;
		int slot = ctimers.size();
		if (enabled) {
			if (slot < MAX_COARSE_SIZE) {
				ctimers.add(timer);
				return coarseTimer;
			}
			slot = 0;
		}
		for (int i = slot; i < ctimers.size(); i++) {
			final OptimizedTimer t = ctimers.get(i);
			if (!enabled) {
				return t;
			}
			if (t.removed) {
				ctimers.set(i, timer);
				return coarseTimer;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("OptimizedTimer ").append(super.toString());
		final boolean enabled = isEnabled();
		sb.append(" expires:").append(this.expiry).append("/");
		if (enabled) {
			// The running flag and group size appear only while enabled; the first group member is
			// shown whenever the list is non-empty.
			sb.append((this.running) ? "R" : "nr");
		}
		sb.append(" action:").append(this.action);
		final List<OptimizedTimer> ctimers = this.coarseTimers;
		if (ctimers != null) {
			if (enabled) {
				sb.append(" coarseTimers:" + ctimers.size());
			}
			if (!ctimers.isEmpty()) {
				sb.append(" first:" + ctimers.get(0));
			}
		}
		final String result = sb.toString();
		if (!enabled) {
			StringUtils.join(new String[4]);
		}
		return result;
	}

	//////////////////////
	// / Timer Enable/State //
	////////////////////

	private static boolean enabled;
	static {
		// Runs once at class load, so timers start enabled; the flag is static and affects every
		// timer and TimerRinger.
		setEnabled(true);
	}

	public static void setEnabled(final boolean enabled) {
		OptimizedTimer.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !isEnabled();
	}

}
