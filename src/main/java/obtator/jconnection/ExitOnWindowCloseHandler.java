/*
 * Turns a window-closing request into LoginCancelDialog.onExitApplication, so closing that window
 * exits the application.
 */
package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnWindowCloseHandler extends WindowAdapter {

    final LoginCancelDialog dialog;

    ExitOnWindowCloseHandler(LoginCancelDialog dialogRef) {
        dialog = dialogRef;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onExitApplication();
    }
}
