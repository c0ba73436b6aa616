/*
 * Polls an AuthTimeoutMonitor once a second and, when the owner's elapsed time exceeds its
 * timeout, fires the owner's callback and then deactivates the owner.
 */
package obtator.jauthentication;

import obtator.jutils.NamedThread;

class AuthTimeoutMonitorThread extends NamedThread {

    final AuthTimeoutMonitor owner;

    public AuthTimeoutMonitorThread(AuthTimeoutMonitor owner) {
        super("AuthTimeoutMonitorThread-" + owner.monitorName);
        this.owner = owner;
    }

    @Override
    public void run() {
        AuthTimeoutMonitor.logger.info("Starting auth timeout monitor thread for {}",owner.monitorName);
        while (!isInterrupted() && sleepMillis(1000L)) {
            boolean timeout = false;
            TimeoutListener callback = null;

            // Timeout and callback are read together under the owner's lock, and the interrupt is
            // checked again inside it so a stop made during the sleep ends the loop before a stale
            // check.
            synchronized (owner) {
                if (isInterrupted()) {
                    break;
                }
                timeout = owner.elapsedTime() > owner.timeout;
                callback = owner.callback;
            }

            // The callback runs outside the lock, so the owner's lock is not held while it
            // executes.
            if (timeout) {
                AuthTimeoutMonitor.logger.info("AuthTimeoutMonitor-{}: Timeout!",owner.monitorName);
                if (callback != null) {
                    callback.onTimeout();
                }

                owner.deactivate();
            }
        }
        AuthTimeoutMonitor.logger.info("Terminating auth timeout monitor thread for {}",owner.monitorName);
    }

}
