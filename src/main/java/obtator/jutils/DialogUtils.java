/*
 * Wraps a message in a JOptionPane, turns it into a MessageDialog through showPane, centres it and
 * only then calls setVisible, so the window is placed before it appears. showMessageDialog also
 * hands the dialog to OnTopWindowListener before showing it, and returns it while it is still
 * open.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Message dialogs that carry their own title.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /** Shows a modal dialog and returns once it is closed. */
    public static void showDialog(Component parent, String message, String title, int type) {
        MessageDialog dialog = MessageDialog.showPane(new JOptionPane(message, type), parent, title, true, false);
        // Centring needs the dialog's final size, so it runs after showPane and before setVisible.
        // With no owner that is showing, the dialog is centred on the screen.
        StringUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }

    /**
     * Shows a modeless dialog and returns it, so the caller can listen for its closing.
     */
    public static JDialog showMessageDialog(Window parent, String message, int type, String title,
            boolean topmost, boolean onTop) {
        MessageDialog dialog = MessageDialog.showPane(new JOptionPane(message, type), parent, title, false, topmost);
        StringUtils.centerWindow(dialog);
        OnTopWindowListener.setDialogOnTop(dialog, onTop);
        dialog.setVisible(true);
        return dialog;
    }

    public static Font getMessageFont() {
        // Reads the look-and-feel default under this key, so the font changes with the installed
        // look and feel. UIManager returns null when the key is not defined.
        return UIManager.getFont("OptionPane.messageFont");
    }
}
