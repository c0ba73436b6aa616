/*
 * Iconifies the splash and hides its frame. It does nothing if the splash is already iconified, so
 * repeated calls act only once.
 */
package obtator.feature.welcome;

import java.awt.Frame;

class MinimizeRunnable implements Runnable {
    final SplashScreen splash;

    MinimizeRunnable(final SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        if (splash.getExtendedState() == Frame.ICONIFIED) {
            return;
        }
        splash.setExtendedState(Frame.ICONIFIED);
        splash.hideFrame();
    }
}
