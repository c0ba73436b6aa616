/*
 * Added as a component listener, it moves the dialog back inside the bounds of its current screen
 * each time the dialog is shown.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;

/**
 * Keeps a message dialog on the screen it is shown on.
 */
class PositionListener extends ComponentAdapter {
    final JOptionPane pane;

    PositionListener(JOptionPane pane) {
        this.pane = pane;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        Component dialog = e.getComponent();
        GraphicsConfiguration gc = dialog.getGraphicsConfiguration();
        // With no graphics configuration the component is not on any screen yet, so nothing moves.
        if (gc == null) {
            return;
        }
        Rectangle screen = gc.getBounds();
        Rectangle bounds = dialog.getBounds();
        // Example: for a screen from 0 to 1920, a width of 400 and x = 1700, the result is 1520. A
        // dialog wider than the screen gets the outer max and aligns with the left edge.
        int x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
        int y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
        // Moves the dialog only when clamping changed its position.
        if (x != bounds.x || y != bounds.y) {
            dialog.setLocation(x, y);
        }
    }
}
