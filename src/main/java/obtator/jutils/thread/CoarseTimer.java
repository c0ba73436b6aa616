/*
 * OptimizedTimer that keeps the timer it was made for and always reports itself repeatable;
 * findOrAddCoarseTimer creates one to hold a timer group.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

class CoarseTimer extends OptimizedTimer {
	final OptimizedTimer parent;

	CoarseTimer(final OptimizedTimer parent, final int delay, final ActionListener listener) {
		super(delay, listener);
		this.parent = parent;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

}
