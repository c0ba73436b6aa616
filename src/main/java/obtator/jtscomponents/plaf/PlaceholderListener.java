/*
 * Handles mouse events program-wide but reacts only to events whose source is an ArrowedComponent.
 * LauncherTextFieldUI.isArrowClick decides whether the pointer is over the arrow.
 */
package obtator.jtscomponents.plaf;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Application-wide mouse listener of the arrowed text fields: a press on the arrow refreshes the
 * field, and the pointer shows the default cursor over the arrow.
 */
class PlaceholderListener implements AWTEventListener {
    @Override
    public void eventDispatched(AWTEvent event) {
        if (!(event instanceof MouseEvent) || !(event.getSource() instanceof ArrowedComponent)) {
            return;
        }
        MouseEvent e = (MouseEvent) event;
        boolean overArrow = LauncherTextFieldUI.isArrowClick(e);
        // Moves outside the arrow switch back to the text cursor, so the cursor follows the
        // pointer on every move.
        if (e.getID() == MouseEvent.MOUSE_MOVED && e.getSource() instanceof JComponent) {
            ((JComponent) e.getSource()).setCursor(Cursor.getPredefinedCursor(overArrow ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR));
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && overArrow) {
            ((ArrowedComponent) e.getSource()).refresh();
            // Consuming marks the press as handled, so later handlers that check isConsumed can
            // skip it.
            e.consume();
        }
    }
}
