/*
 * Runnable wrapper that calls internalToFront on the stored ManagedDialog when it runs.
 */
package obtator.jclient;

class ToFrontTask implements Runnable {

    final ManagedDialog dialog;

    ToFrontTask(ManagedDialog f) {
        this.dialog = f;
    }

    @Override
    public void run() {
        this.dialog.internalToFront();
    }
}
