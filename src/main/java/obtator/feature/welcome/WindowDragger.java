/*
 * Moves a component so it follows the mouse. The constructor records the component's starting
 * location and the grab point in screen coordinates. Each drag call converts a component-relative
 * point to screen coordinates and shifts the start location by the distance moved since the grab.
 * The drag and motion events themselves come from the DragMouseListener that addDragListener
 * attaches.
 */
package obtator.feature.welcome;

import java.awt.Component;
import java.awt.Point;

/**
 * Utility class that moves a component by dragging it with the mouse.
 */
public class WindowDragger {
    private final Component component;
    /**
     * Grab point in screen coordinates, but only when the component was showing at construction;
     * otherwise it stays component-relative.
     */
    private final Point screenOffset;
    /**
     * Component location at the moment dragging began; every drag result is offset from this
     * point.
     */
    private final Point startLocation;

    /**
     * Constructor.
     * 
     * @param moveComponent
     *            the component being moved
     * @param offset
     *            the point, relative to the component, where dragging starts
     */
    WindowDragger(final Component moveComponent, final Point offset) {
        screenOffset = new Point();
        startLocation = new Point();
        component = moveComponent;
        if (component != null) {
            component.getLocation(startLocation);
        }
        if (offset != null) {
            screenOffset.setLocation(offset);
            if (component.isShowing()) {
                final Point where = component.getLocationOnScreen();
                screenOffset.x += where.x;
                screenOffset.y += where.y;
            }
        }
    }

    /**
     * One listener instance is registered for both button and motion events, so both kinds share
     * its state.
     */
    public static void addDragListener(final Component dragger) {
        final DragMouseListener listener = new DragMouseListener();
        dragger.addMouseListener(listener);
        dragger.addMouseMotionListener(listener);
    }

    /**
     * The caller's Point is modified in place. Example: start (100,50) and a grab at (10,10) on a
     * component at screen (100,50) give offset (110,60); a drag point of (15,12) becomes (115,62),
     * moving the component to (105,52).
     */
    void drag(final Point screenPoint) {
        if (component != null && screenPoint != null) {
            // While the component is not on screen there is no screen position to convert from, so
            // the call does nothing.
            if (!component.isShowing()) {
                return;
            }
            final Point where = component.getLocationOnScreen();
            screenPoint.x += where.x;
            screenPoint.y += where.y;
            component.setLocation(
                    startLocation.x + (screenPoint.x - screenOffset.x), 
                    startLocation.y + (screenPoint.y - screenOffset.y)
            );
        }
    }

}
