/*
 * Cancel button of the untrusted-connection dialog: it logs the refusal and closes the dialog
 * without accepting.
 */
package obtator.jconnection.ssl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final UntrustedConnectionDialog dialog;

    CancelListener(UntrustedConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LoginLogs.LOG.info("User cancelled login after SSL verification failure.");
        // Only disposes; nothing is accepted, so the decision stays a refusal.
        dialog.dispose();
    }
}
