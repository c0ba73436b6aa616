/*
 * Draws a focus effect in coordinates relative to an icon origin. paint shifts the graphics by
 * getIconOrigin, calls paintEffect, and shifts back. Subclasses override the origin, the effect
 * and the paint size.
 */
package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A focus painter that paints at an icon origin inside the component.
 */
public abstract class BasePainter implements FocusPainter {
    protected final Point defaultOrigin = new Point(0, 0);

    @Override
    public void paint(Graphics g, Component c) {
        Point origin = getIconOrigin(c);
        // Translating back afterwards restores the caller's graphics origin.
        g.translate(origin.x, origin.y);
        paintEffect(g, c);
        g.translate(-origin.x, -origin.y);
    }

    public void paintEffect(Graphics g, Component c) {
    }

    public Point getIconOrigin(Component c) {
        // Returns the shared field itself, so callers must not change it.
        return defaultOrigin;
    }

    public Dimension getPaintSize(Component c) {
        return c.getSize();
    }
}
