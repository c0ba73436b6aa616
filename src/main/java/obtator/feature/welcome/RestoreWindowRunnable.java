/*
 * Brings an iconified splash back to normal and to the front.
 */
package obtator.feature.welcome;

import java.awt.Frame;

class RestoreWindowRunnable implements Runnable {
    final SplashScreen splash;

    RestoreWindowRunnable(final SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        // Nothing happens when the splash is not iconified.
        if (splash.getExtendedState() != Frame.ICONIFIED) {
            return;
        }
        // Restoring is skipped while the parent frame stays minimized; a null parent does not
        // block it.
        if (splash.parentFrame != null && splash.parentFrame.getExtendedState() == Frame.ICONIFIED) {
            return;
        }
        splash.setExtendedState(Frame.NORMAL);
        splash.toFront();
    }
}
