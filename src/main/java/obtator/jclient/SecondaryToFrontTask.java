/*
 * Runnable wrapper that calls internalToFront on the stored FrontableFrame when it runs.
 */
package obtator.jclient;

class SecondaryToFrontTask implements Runnable {

    final FrontableFrame frame;

    SecondaryToFrontTask(FrontableFrame f) {
        this.frame = f;
    }

    @Override
    public void run() {
        this.frame.internalToFront();
    }
}
