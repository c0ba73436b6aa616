/*
 * Calls ErrorDialog.close on windowClosed, which AWT fires after the window is disposed, not when
 * closing is requested.
 */
package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosedHandler extends WindowAdapter {

    final ErrorDialog dialog;

    WindowClosedHandler(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        dialog.close();
    }
}
