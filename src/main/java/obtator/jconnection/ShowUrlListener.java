/*
 * Action listener that opens the support page configured in UrlConfig, with the progress dialog
 * passed to the open call.
 */
package obtator.jconnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.trader.common.url.UrlConfig;

/**
 * Opens the login help page from the progress dialog.
 */
class ShowUrlListener implements ActionListener {
    final LoginProgressDialog dialog;

    ShowUrlListener(LoginProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is handed to open, so any window shown for the page relates to it.
        UrlConfig.CONTACT_SUPPORT.open(dialog);
    }
}
