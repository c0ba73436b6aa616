/*
 * Swing action installed on every login dialog button: when fired it disposes the button's own
 * dialog first and only then calls the button's onUserAction hook, so subclass handlers run with
 * the dialog gone.
 */
package obtator.jconnection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DialogButtonAction extends AbstractAction {

    final CompetitionDialog owner;
    final LoginActionButton button;

    DialogButtonAction(LoginActionButton aThis,
            String displayName, CompetitionDialog dialog) {
        super(displayName);
        button = aThis;
        this.owner = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Now close the dialog box
        button.owner.dispose();
        button.onUserAction();
    }
};
