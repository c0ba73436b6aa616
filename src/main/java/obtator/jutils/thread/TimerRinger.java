/*
 * Runnable that OptimizedTimer.schedule posts to the event thread. When run, it fires the timer's
 * listener and then each live timer in its group. Exceptions from each listener are logged, so one
 * failing listener does not stop the rest. Finally it marks the timer removed.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;
import java.util.List;

class TimerRinger implements Runnable {
	final OptimizedTimer timer;

	TimerRinger(final OptimizedTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		final boolean disabled = OptimizedTimer.isDisabled();
		// While enabled, the ring proceeds only if the timer is still scheduled, so a stop() after
		// posting cancels it. While disabled, the ring proceeds only in debug mode, and then it
		// skips all listeners and just marks the timer removed.
		boolean proceed = OptimizedTimer.debugMode;
		if (!disabled) {
			if (proceed) {
				OptimizedTimer.logger.info("Timer ringing: {}", this.timer);
			}
			proceed = this.timer.scheduled;
		}
		if (!proceed) {
			return;
		}
		final ActionListener listener = this.timer.action;
		if (!disabled) {
			if (listener != null) {
				try {
					// Listeners get a null ActionEvent, so they must not read the event.
					listener.actionPerformed(null);
				}
				catch (final Exception e) {
					OptimizedTimer.logger.error(e.getMessage(), e);
				}
			}
			// Process any coarse timers //
			fireCoarseTimers();
		}
		// Done. //
		this.timer.markRemoved();
	}

	/**
	 * Each live entry fires once and is marked removed, which lets findOrAddCoarseTimer reuse its
	 * slot. Null or removed entries are skipped, and while disabled the loop stops at the first
	 * entry.
	 */
	private void fireCoarseTimers() {
		final boolean enabled = OptimizedTimer.isEnabled();
		final List<OptimizedTimer> coarseTimers = this.timer.coarseTimers;
		if (coarseTimers != null) {
			for (int i = 0; i < coarseTimers.size(); i++) {
				final OptimizedTimer coarseTimer = coarseTimers.get(i);
				if (!enabled) {
					break;
				}
				if (coarseTimer != null && !(coarseTimer.removed)) {
					final ActionListener listener = coarseTimer.action;
					if (listener != null) {
						try {
							// Call the ActionListener for the coarse timer //
							listener.actionPerformed(null);
						}
						catch (final Exception e) {
							OptimizedTimer.logger.error(e.getMessage(), e);
						}
					}
					// Mark done //
					coarseTimer.markRemoved();
				}
			}
		}
	}
}
