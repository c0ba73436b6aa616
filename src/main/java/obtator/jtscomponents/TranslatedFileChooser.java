/*
 * This file chooser replaces the stock English labels and button texts with Messages lookups when
 * it builds its dialog. It also maps its starting directory through the current session's
 * ConnectionState. Every constructor passes its directory to syncDirectory, and the no-argument
 * one builds a File from the logon account name. createDialog gives the dialog an owning Frame or
 * Dialog, translates the title and the component tree, and lets subclasses adjust the dialog
 * through onDialogCreated. It then packs the dialog, places it relative to the parent and keeps it
 * on top. An approved save is reported back to the connection state.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.ConnectionState;
import obtator.ji18n.Messages;
import obtator.jsetting.LogonSettings;
import obtator.jutils.OnTopWindowListener;

/**
 * JFileChooser that localizes its built-in UI strings.
 */
public class TranslatedFileChooser extends JFileChooser {

    protected static final String chooserKey = "JTS_FILE_CHOOSER";

    static AtomicInteger sequence = new AtomicInteger();

    protected static AtomicInteger getSequence() {
        return sequence;
    }

    protected static ConnectionState getConnectionState() {
        AuthSession session = ConnectionManager.getSession();
        // Returns null when there is no session; callers then skip directory mapping and save
        // recording.
        return session == null ? null : session.getConnectionState();
    }

    public TranslatedFileChooser() {
        super();
        // A bare account name becomes an absolute path under the working directory when
        // syncDirectory calls getAbsolutePath.
        syncDirectory(new File(LogonSettings.getAccountName()));
    }

    public TranslatedFileChooser(String path) {
        super(path);
        syncDirectory(new File(path));
    }

    public TranslatedFileChooser(File directory) {
        super(directory);
        syncDirectory(directory);
    }

    private static void translateComponents(Container container) {
        // Recursively translate all JLabel and JButton text in the component tree.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component component = container.getComponent(i);
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setText(translate(label.getText()));
            } else if (component instanceof JButton) {
                JButton button = (JButton) component;
                button.setText(translate(button.getText()));
            } else if (component instanceof Container) {
                translateComponents((Container) component);
            }
        }
    }

    private static String translate(String text) {
        String result = text;
        if (text != null && text.length() > 0) {
            // A trailing colon is removed before matching and restored in finally, so "File Name:"
            // becomes the translated text plus ":".
            boolean hadColon = text.endsWith(":");
            try {
                if (hadColon) {
                    text = text.substring(0, text.length() - 1);
                    result = text;
                }

                if ("Save In".equals(text)) {
                    result = Messages.getString("Save_In_JFileChooser");
                } else if ("Look In".equals(text)) {
                    result = Messages.getString("Look_In_JFileChooser");
                } else if ("File Name".equals(text)) {
                    result = Messages.getString("File_Name_JFileChooser");
                } else if ("Files of Type".equals(text)) {
                    result = Messages.getString("Files_of_Type_JFileChooser");
                } else if ("Save".equals(text)) {
                    result = Messages.getString("Save_JFileChooser");
                } else if ("Open".equals(text)) {
                    result = Messages.getString("Open_JFileChooser");
                } else if ("Cancel".equals(text)) {
                    result = Messages.getString("Cancel_JFileChooser");
                }
            } catch (Exception e) {
                // Fall back to looking up the label text itself.
                try {
                    // If this lookup also throws, result keeps the colon-stripped text.
                    result = Messages.getString(text);
                } catch (Exception ignored) {
                }
            } finally {
                // The finally block runs on every path, including the fallback, so the colon is
                // never lost.
                if (hadColon) {
                    result = result + ":";
                }
            }
        }

        return result;
    }

    private void syncDirectory(File directory) {
        String absolutePath = directory.getAbsolutePath();
        ConnectionState state = getConnectionState();
        if (state != null) {
            String resolvedPath = state.resolveDirectory(absolutePath);
            // The directory is changed only when the resolved path differs. Calling
            // super.setCurrentDirectory bypasses any subclass override.
            if (!absolutePath.equals(resolvedPath)) {
                super.setCurrentDirectory(new File(resolvedPath));
            }
        }
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // The dialog title goes through the same table, so a title of "Open" or "Save" is
        // localized.
        String title = translate(this.getUI().getDialogTitle(this));
        this.putClientProperty("AccessibleDescription", title);
        JDialog dialog = this.newDialog(title, getWindowAncestor(parent));
        dialog.setComponentOrientation(this.getComponentOrientation());
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // "Center" is the BorderLayout.CENTER constraint.
        contentPane.add(this, "Center");
        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
            }
        }

        // Translation runs after the chooser is in the dialog but before pack, so the dialog is
        // sized to the translated text.
        translateComponents(this);
        this.onDialogCreated(dialog);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        OnTopWindowListener.setDialogOnTop(dialog, true);
        return dialog;
    }

    protected JDialog newDialog(String title, Window owner) {
        // The dialog is modal. getWindowAncestor only returns a Frame or a Dialog, so one of the
        // two casts always fits.
        return owner instanceof Frame ? new FileChooserDialog((Frame) owner, title, true) : new FileChooserDialog((Dialog) owner, title, true);
    }

    protected void onDialogCreated(JDialog dialog) {
    }

    private static Window getWindowAncestor(Component component) throws HeadlessException {
        if (component == null) {
            return JOptionPane.getRootFrame();
        } else {
            // Walks up the parents until it reaches a Frame or Dialog. A chain that ends in null
            // falls back to the JOptionPane root frame.
            return component instanceof Frame ? (Window) component : (component instanceof Dialog ? (Window) component : getWindowAncestor(component.getParent()));
        }
    }

    @Override
    public int showSaveDialog(Component parent) throws HeadlessException {
        int result = super.showSaveDialog(parent);
        // 0 is APPROVE_OPTION; a cancel or error code is returned without recording anything.
        if (result != 0) {
            return result;
        }
        else {
            ConnectionState state = getConnectionState();
            if (state == null) {
                return result;
            }
            else {
                // The approved selection is recorded with the session's connection state before
                // the code is returned.
                state.recordSavedFile(this.getSelectedFile());
                return result;
            }
        }
    }
}
