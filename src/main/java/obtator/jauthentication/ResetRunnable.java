/*
 * Task that calls controller.reset() when run, so a reset can be handed anywhere a Runnable is
 * accepted.
 */
package obtator.jauthentication;

class ResetRunnable implements Runnable {

    final AuthController controller;

    ResetRunnable(AuthController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.reset();
    }
}
