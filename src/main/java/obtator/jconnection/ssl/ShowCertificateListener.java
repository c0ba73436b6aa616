/*
 * Opens the modal certificate view for the given SSL error info, owned by the untrusted-connection
 * dialog; setVisible(true) blocks until that view closes.
 */
package obtator.jconnection.ssl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowCertificateListener implements ActionListener {
    final SslErrorInfo certificate;
    final UntrustedConnectionDialog dialog;

    ShowCertificateListener(UntrustedConnectionDialog dialog, SslErrorInfo certificate) {
        this.dialog = (dialog);
        this.certificate = (certificate);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        UntrustedConnectionDialog.createViewCertificateDialog(dialog, certificate).setVisible(true);
    }
}
