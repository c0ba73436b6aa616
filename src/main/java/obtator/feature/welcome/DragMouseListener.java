/*
 * Keeps one WindowDragger for the current press: created on press, fed each drag point, and
 * dropped on release.
 */
package obtator.feature.welcome;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves the pressed component with the mouse: a press starts a WindowDragger, each drag moves it.
 */
class DragMouseListener extends MouseAdapter {
    private WindowDragger dragger;

    @Override
    public void mousePressed(MouseEvent e) {
        dragger = new WindowDragger(e.getComponent(), e.getPoint());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A drag without a press seen here, such as one begun before this listener was added, is
        // ignored.
        if (dragger != null) {
            dragger.drag(e.getPoint());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragger = null;
    }
}
