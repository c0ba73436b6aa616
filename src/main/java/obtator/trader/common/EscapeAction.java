/*
 * A serializable Swing action that passes the same ActionEvent on to its listener.
 */
package obtator.trader.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * The Escape key action of a window: hands the event to the given listener.
 */
class EscapeAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ActionListener listener;

    EscapeAction(final ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A null listener would fail only here, when the key is pressed.
        listener.actionPerformed(e);
    }
}
