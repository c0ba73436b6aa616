/*
 * Base for the need-SSL dialog's buttons, where each subclass supplies onUserAction to run after
 * the dialog closes.
 */
package jclient;

import javax.swing.JButton;

/**
 * A button of the need-SSL dialog: a click disposes the dialog, then runs onUserAction.
 */
abstract class LoginAction
    extends JButton
{
    /**
     * Package-visible so that subclasses can reach the dialog.
     */
    final NeedSslDialog dialog;

    LoginAction(final NeedSslDialog dialog, final String name)
    {
        super(name);
        this.dialog = dialog;
        addActionListener(e -> {
            dialog.dispose();
            onUserAction();
        });
    }

    abstract void onUserAction();
}
