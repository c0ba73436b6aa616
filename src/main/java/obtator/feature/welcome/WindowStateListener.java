/*
 * Mirrors the iconify and deiconify events of the window it listens to onto the splash, setting
 * its extended state to ICONIFIED or NORMAL to match.
 */
package obtator.feature.welcome;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowStateListener extends WindowAdapter {
    final SplashScreen splash;

    WindowStateListener(SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void windowIconified(WindowEvent e) {
        splash.setExtendedState(Frame.ICONIFIED);
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
        splash.setExtendedState(Frame.NORMAL);
    }
}
