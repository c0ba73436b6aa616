/*
 * Tracks mouse presses across the application through a toolkit-wide listener registered by
 * install. A press stores lastClick, shared static state: the table cell for a JTable, otherwise
 * the pixel position. A later release is then passed to DeferredClickHandler on the event dispatch
 * thread, and MOUSE_CLICKED clears the stored press. isNearLastClick compares an event with that
 * press.
 */
package obtator.jutils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Records where the mouse was last pressed and hands a following release to a deferred click handler.
 */
public class ClickTracker {

    public static boolean isTrackedEvent(AWTEvent e){
        return (e instanceof ClickEvent);
    }
    public static void install() {
        // Each call registers one more forwarder, so calling it twice makes every mouse event
        // reach handleEvent twice.
        Toolkit.getDefaultToolkit().addAWTEventListener(new ClickEventForwarder(), AWTEvent.MOUSE_EVENT_MASK);
    }
    static void handleEvent(AWTEvent event) {
        if (!(event instanceof MouseEvent)) return;
        MouseEvent mouseEvent = (MouseEvent) event;
        int eventType = mouseEvent.getID();
        if (eventType == MouseEvent.MOUSE_PRESSED){
            // tables remember the cell (row, column), other components the pixel position
            if (event.getSource() instanceof JTable) {
                JTable sourceTbl = (JTable) event.getSource();
                int row = sourceTbl.rowAtPoint(mouseEvent.getPoint());
                int col = sourceTbl.columnAtPoint(mouseEvent.getPoint());
                lastClick = new Point(row, col);
            }
            else {
                lastClick = new Point(mouseEvent.getX(), mouseEvent.getY());
            }

        }
        else if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED && lastClick != null &&
                mouseEvent.getSource() instanceof Component){
            // Only a release that follows a recorded press is handed on, and it runs after the
            // events already queued.
            SwingUtilities.invokeLater(new DeferredClickHandler(mouseEvent));
        }
        else if (mouseEvent.getID() == MouseEvent.MOUSE_CLICKED){
            // Clearing here means a later release without a fresh press is ignored.
            lastClick = null;
        }

    }
    /**
     * Allowed distance in pixels on each axis, used only for components that are not tables.
     */
    private static final int tolerance = 3;

    static Point lastClick;

    /**
     * Needs a recorded press, since lastClick is read without a null check.
     */
    static boolean isNearLastClick(MouseEvent mouseEvent){
        boolean sufficientlyNear;
        if (mouseEvent.getSource() instanceof JTable){
            JTable table = (JTable) mouseEvent.getSource();
            int row = table.rowAtPoint(mouseEvent.getPoint());
            // Here lastClick.x holds the row and lastClick.y the column, as stored at press time.
            sufficientlyNear = row == lastClick.x;
            if (sufficientlyNear){
                int col = table.columnAtPoint(mouseEvent.getPoint());
                sufficientlyNear = col == lastClick.y;
            }
        }
        else {
            // For example, a press at (10,10) and a release at (13,7) count as near, but a release
            // at (14,10) does not.
            sufficientlyNear = Math.abs(mouseEvent.getX() - lastClick.x) <= tolerance;
            if (sufficientlyNear){
                sufficientlyNear = Math.abs(mouseEvent.getY() - lastClick.y) <= tolerance;
            }
        }
        return sufficientlyNear;
    }

}
