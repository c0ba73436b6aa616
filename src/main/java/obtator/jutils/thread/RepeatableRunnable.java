/*
 * Runnable that also supplies a repeat delay; OptimizedTimer.isRepeatable tests its action for
 * this type.
 */
package obtator.jutils.thread;

public interface RepeatableRunnable extends Runnable {
	int getRepeatDelay();
}
