/*
 * Window listener that disposes the competition dialog and then tells the LoginDialogListener that
 * the user ended the login.
 */
package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the competition dialog from the title bar ends the login, as Cancel does.
 */
class CompetitionWindowListener extends WindowAdapter {
    final CompetitionDialog dialog;
    final LoginDialogListener listener;

    CompetitionWindowListener(CompetitionDialog dialog, LoginDialogListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The dialog is disposed before the listener reacts, so it is already gone while the login
        // winds down.
        dialog.dispose();
        listener.onUserTerminateLogin();
    }
}
