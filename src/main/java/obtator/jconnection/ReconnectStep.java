/*
 * Runnable that starts a fresh login on the scheduler's connection controller, using the login it
 * already holds.
 */
package obtator.jconnection;

/**
 * Logs in again with the stored credentials after a failed login was disconnected.
 */
class ReconnectStep implements Runnable {
    final ReconnectScheduler scheduler;

    ReconnectStep(ReconnectScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // The controller is read from the scheduler when the step runs, not when it is created.
        AbstractLoginConnection controller = scheduler.connectionController;
        controller.connect(controller.getLogin(), true);
    }
}
