/*
 * Root pane for the splash that paints the splash image, or a solid background fill when there is
 * no image, beneath the normal root pane painting.
 */
package obtator.feature.welcome;

import java.awt.Graphics;

import javax.swing.JRootPane;
import javax.swing.plaf.basic.BasicRootPaneUI;

class SplashRootPane extends JRootPane {
    final SplashScreen splash;

    SplashRootPane(SplashScreen splash) {
        this.splash = splash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (splash.splashImage != null) {
            // The image is drawn at its natural size from the top-left without scaling, so any
            // area beyond it is left unfilled.
            g.drawImage(splash.splashImage, 0, 0, null);
        } else {
            g.setColor(splash.background);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#updateUI()
     */
    @Override
    public void updateUI() {
         // Always installs the basic root pane UI, whatever the current look and feel is.
         setUI(BasicRootPaneUI.createUI(this)); 
    }
}
