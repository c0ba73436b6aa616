/*
 * A MessageDialog whose onDismissed blocks the calling thread until dispose has run, using a latch
 * with a count of one that dispose releases. The dismissed flag is supplied by the creator and
 * shared with it.
 */
package obtator.jutils;

import java.awt.Frame;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Message dialog shown on top of the splash screen. Its answer is awaited through onDismissed,
 * which returns once the dialog has been disposed.
 */
class ModalMessageDialog extends MessageDialog {
    /**
     * Stays at zero after the first dispose, so a wait that starts later returns at once.
     */
    private final CountDownLatch closed = new CountDownLatch(1);
    final AtomicBoolean dismissed;

    ModalMessageDialog(Frame owner, String title, boolean modal, JOptionPane pane, AtomicBoolean dismissed) {
        super(owner, title, modal, pane);
        this.dismissed = dismissed;
    }

    @Override
    public void dispose() {
        super.dispose();
        closed.countDown();
    }

    @Override
    public void onDismissed() {
        try {
            closed.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early. The flag is set again so the caller can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }
}
