/*
 * Callback that draws the focus shape for one target component.
 */
package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints the shape a focus effect is built from, in the target's coordinates.
 */
public interface FocusPainter {
    void paint(Graphics g, Component c);
}
