/*
 * Thread-local that gives each thread its own ThreadDelayTracker, created fresh on that thread's
 * first get.
 */
package obtator.jclient;

class PerThreadState extends ThreadLocal<ThreadDelayTracker> {

    final LoginTimeMonitor owner;

    PerThreadState(LoginTimeMonitor owner) {
        this.owner = owner;
    }

    @Override
    protected ThreadDelayTracker initialValue() {
        return new ThreadDelayTracker();
    }
}
