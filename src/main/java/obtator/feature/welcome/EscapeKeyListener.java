/*
 * Closes the splash screen when the Escape key is released in the component this listens to.
 */
package obtator.feature.welcome;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter {
    final SplashScreen splash;

    EscapeKeyListener(SplashScreen splash) {
        this.splash = splash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // Only the Escape key code triggers the close; every other released key has no effect.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            splash.closeSplashScreen();
        }
    }
}
