/*
 * On an action event, sets the value 2199 on the owner's option pane. It then passes the parent
 * window found by AuthDialogs2, and an EmptyTask, to AuthDialogs2.closeWindowsThen, so the
 * follow-up does nothing.
 */
package obtator.jutils.inputmethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jauthentication.AuthDialogs2;

class ValueSetAction implements ActionListener {
     final LoginOptionPaneUI owner;

    ValueSetAction(LoginOptionPaneUI owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LoginOptionPaneUI.getOptionPaneFor(owner).setValue(2199);
        AuthDialogs2.closeWindowsThen(AuthDialogs2.findParentWindow(), new EmptyTask(this));
    }
}
