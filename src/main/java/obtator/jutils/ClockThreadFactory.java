/*
 * Supplies threads named Clock, each created with this factory passed in.
 */
package obtator.jutils;

class ClockThreadFactory implements ThreadSupplier {
    @Override
    public Thread newThread() {
        return new CleanupThread(this, "Clock");
    }
}
