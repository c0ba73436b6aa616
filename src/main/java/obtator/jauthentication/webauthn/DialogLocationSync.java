/*
 * ComponentListener on the passkey dialog. On each move it schedules at most one revalidate and
 * repaint of the content pane through the event queue, using the shared AtomicReference to mark
 * that a task is pending.
 */
package obtator.jauthentication.webauthn;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Keeps the browser content in place while an undecorated dialog is dragged: moves are coalesced
 * into one pending relayout.
 */
class DialogLocationSync extends ComponentAdapter {

    private final PasskeyAuthenticator2 owner;
    private final AtomicReference<Runnable> relocationHandler;
    private final JDialog dialog;

    DialogLocationSync(PasskeyAuthenticator2 owner, AtomicReference<Runnable> relocationHandler, JDialog dialog) {
        this.owner = owner;
        this.relocationHandler = relocationHandler;
        this.dialog = dialog;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // The task clears the marker first, so a move during or after the repaint can schedule a
        // new one.
        Runnable relocate = () -> {
            relocationHandler.set(null);
            dialog.getContentPane().revalidate();
            dialog.repaint();
        };
        // Only a move that finds the marker empty queues the task. Ten moves before it runs
        // therefore queue a single relayout.
        if (relocationHandler.compareAndSet(null, relocate)) {
            SwingUtilities.invokeLater(relocate);
        }
    }
}
