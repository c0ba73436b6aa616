package obtator.jauthentication;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Runs the frame's dismiss action when the window is closed */
class DialogCloseAdapter extends WindowAdapter {

    final PasswordNoticeFrame dialog;

    DialogCloseAdapter(PasswordNoticeFrame dialog) {
        this.dialog = dialog;
    }

    /**
     * Called after the window has been disposed, not on the close request itself.
     */
    @Override
    public void windowClosed(WindowEvent e) {
        dialog.runDismissAction();
    }
}
