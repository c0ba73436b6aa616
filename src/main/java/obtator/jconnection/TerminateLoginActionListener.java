/*
 * Action listener that reports an action event to the stored login dialog listener as the user
 * terminating the login.
 */
package obtator.jconnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TerminateLoginActionListener implements ActionListener {
    final CompetitionDialog dialog;
    final LoginDialogListener listener;

    TerminateLoginActionListener(CompetitionDialog dialog, LoginDialogListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Any action event leads to this same call, whatever its source.
        listener.onUserTerminateLogin();
    }
}
