/*
 * Action listener for the untrusted-connection dialog's timer: it closes a dialog still on screen,
 * which counts as a refusal.
 */
package obtator.jconnection.ssl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog unanswered when its time runs out, which counts as cancel.
 */
class TimeoutListener implements ActionListener {
    final UntrustedConnectionDialog dialog;

    TimeoutListener(UntrustedConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A dialog already closed by a button is skipped, so no timeout is logged after an answer.
        if (dialog.isDisplayable()) {
            LoginLogs.LOG.info("Untrusted connection dialog timed out.");
            dialog.dispose();
        }
    }
}
