/*
 * Treats a request to close the window, such as its close button, as a cancel through
 * LoginProgressDialog.onCancel.
 */
package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingHandler extends WindowAdapter {

    final LoginProgressDialog dialog;

    WindowClosingHandler(LoginProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }
}
