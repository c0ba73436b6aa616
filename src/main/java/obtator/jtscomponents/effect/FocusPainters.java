/*
 * Holds the shared DEFAULT painter, which fills the component's whole area from 0,0 to its width
 * and height in its foreground colour.
 */
package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Shared focus painters.
 */
public final class FocusPainters {
    /** Fills the bounds of the component, so the glow follows its outline. */
    public static final FocusPainter DEFAULT = new FocusPainter() {
        @Override
        public void paint(Graphics g, Component c) {
            g.setColor(c.getForeground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
    };

    private FocusPainters() {
    }
}
