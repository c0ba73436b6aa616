/*
 * A modal prompt opened through show. Continue disposes the dialog, resumes the AuthCallback2 and
 * then runs the continuation. The exit button calls onExitApplication, which ends the process
 * unless onFlagChanged has marked the dialog as closed by its owner. The title-bar close is left
 * to ExitOnWindowCloseHandler.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obtator.jauthentication.AuthCallback2;
import obtator.jutils.FlagListener;
import obtator.trader.common.tag.MessageTags;

/**
 * Asked when logging in takes over another session: continue the login, or leave the application.
 */
public class LoginCancelDialog extends JDialog implements FlagListener {
    private final Runnable continuation;
    private final AuthCallback2 callback;
    private volatile boolean closedByOwner;

    private LoginCancelDialog(Window parent, Runnable continuation, AuthCallback2 callback) {
        // APPLICATION_MODAL blocks input to the rest of the application, and setVisible(true) in
        // show blocks until the dialog is disposed.
        super(parent, MessageTags.COMPETITION_TITLE.getDisplayName(), ModalityType.APPLICATION_MODAL);
        this.continuation = continuation;
        this.callback = callback;
        // DO_NOTHING_ON_CLOSE leaves the close button to the window listener added on the next
        // line.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ExitOnWindowCloseHandler(this));

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(MessageTags.COMPETITION_MESSAGE.getDisplayName()), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton continueButton = new JButton(MessageTags.CONTINUE_LOGIN_CAPTION.getDisplayName());
        continueButton.addActionListener(e -> onContinue());
        JButton exitButton = new JButton(MessageTags.CANCEL_CAPTION.getDisplayName());
        exitButton.addActionListener(e -> onExitApplication());
        buttons.add(continueButton);
        buttons.add(exitButton);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        // Centred over the parent; a null parent centres it on the screen.
        setLocationRelativeTo(parent);
    }

    public static void show(Window parent, Runnable continuation, AuthCallback2 callback) {
        new LoginCancelDialog(parent, continuation, callback).setVisible(true);
    }

    private void onContinue() {
        dispose();
        // The callback is resumed before the continuation runs.
        callback.resume();
        continuation.run();
    }

    /**
     * Ends the application; nothing is done when the dialog was closed by another window.
     */
    void onExitApplication() {
        dispose();
        // A true flag turns this into a plain dispose. Otherwise System.exit(0) ends the JVM with
        // status 0, whatever other threads are doing.
        if (!closedByOwner) {
            AbstractLoginConnection.LOG.info("Competing session: exit application");
            System.exit(0);
        }
    }

    @Override
    public void onFlagChanged(boolean closed) {
        // The field is volatile, so a flag set on another thread is seen by onExitApplication.
        closedByOwner = closed;
    }
}
