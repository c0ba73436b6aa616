/*
 * Makes a button its root pane's default button once the button is added to a window, so pressing
 * Enter activates it.
 */
package obtator.jauthentication;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class DefaultButtonListener implements AncestorListener {
    @Override
    public void ancestorAdded(AncestorEvent e) {
        JButton btn = (JButton) e.getComponent();
        JRootPane root = SwingUtilities.getRootPane(btn);
        // A component not yet inside a window has no root pane, so nothing is set then.
        if (root != null)
        {
            root.setDefaultButton(btn);
        }
    }

    @Override
    public void ancestorRemoved(AncestorEvent e) {
    }

    @Override
    public void ancestorMoved(AncestorEvent e) {
    }
}
