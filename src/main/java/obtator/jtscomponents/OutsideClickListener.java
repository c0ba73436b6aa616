/*
 * AWT-wide listener that tracks whether the pointer is over a GradientPanel. It maps each mouse
 * event's point into the panel's coordinates and updates the panel's gradientEnabled flag. For
 * each event it does not return from early, it queues an OutsideClickTask through
 * StringUtils.invokeLater.
 */
package obtator.jtscomponents;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import obtator.jutils.StringUtils;

class OutsideClickListener implements AWTEventListener {

    final GradientPanel target;

    OutsideClickListener(final GradientPanel target) {
        this.target = target;
    }

    public void eventDispatched(AWTEvent eventAws) {
        int[] markers = FlowMarkers.current();
        if (markers == null && !(eventAws instanceof MouseEvent))
            return;
        MouseEvent mouse = (MouseEvent) eventAws;
        Component component = (Component) eventAws.getSource();
        JComponent component2 = target;
        // The point is translated from the event's source component into the target's own
        // coordinates. So contains() tests against the target's bounds whichever component the
        // event came from.
        Point point = SwingUtilities.convertPoint(component, mouse.getPoint(), component2);
        if (markers != null) {
            if (eventAws.getID() != 0)
                target.gradientEnabled = false;
        } else {
            boolean insideTarget;
            // Only enter, move and exit events are used. Presses, clicks, drags and other events
            // return here, before any task is queued.
            switch (eventAws.getID()) {
                case MouseEvent.MOUSE_ENTERED:
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_EXITED: {
                    insideTarget = component2.contains(point);
                    break;
                }
                default:
                    return;
            }
            // the hover flag follows whether the pointer is over the target
            if (insideTarget) {
                if (!target.gradientEnabled)
                    target.gradientEnabled = true;
            } else if (target.gradientEnabled) {
                target.gradientEnabled = false;
            }
        }
        // The task is queued after every handled event, even when the flag did not change.
        StringUtils.invokeLater(new OutsideClickTask(this));
    }

}
