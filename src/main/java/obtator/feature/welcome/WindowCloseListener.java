/*
 * Sends every window-closing event to the splash screen's closeSplashScreen method.
 */
package obtator.feature.welcome;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final SplashScreen splash;

    WindowCloseListener(SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        splash.closeSplashScreen();
    }
}
