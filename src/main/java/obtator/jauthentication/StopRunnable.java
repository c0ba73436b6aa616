/*
 * Task that calls controller.stop() when run, so a stop can be handed anywhere a Runnable is
 * accepted.
 */
package obtator.jauthentication;

class StopRunnable implements Runnable {

    final AuthController controller;

    StopRunnable(AuthController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.stop();
    }
}
