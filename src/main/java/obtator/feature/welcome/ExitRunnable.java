/*
 * Runs when the splash ends. A connection-aware frame gets its connection re-enabled and the
 * process keeps running; any other frame leads to a logged exit with status 0.
 */
package obtator.feature.welcome;

import javax.swing.JFrame;

import obtator.jclient.ConnectionAware;

class ExitRunnable implements Runnable {
    final JFrame frame;
    final SplashOwner owner;

    ExitRunnable(final SplashOwner owner, final JFrame jFrame) {
        this.owner = owner;
        frame = jFrame;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Always 0, so this path exits with a success status.
        int error = 0;
        if (frame instanceof ConnectionAware) {
            ((ConnectionAware) frame).setConnectionEnabled(true);
            return;
        }
        WelcomeScreen.LOG.info("Application exit");
        System.exit(error);
    }
}
