/*
 * Runnable that sets the value 1999 on its owner's option pane. It then passes the parent window
 * found by AuthDialogs2, and a DelayedValueCallback wrapping this task, to
 * AuthDialogs2.closeWindowsThen.
 */
package obtator.jutils.inputmethod;

import obtator.jauthentication.AuthDialogs2;

class DelayedValueTask implements Runnable {
    final LoginOptionPaneUI owner;

    DelayedValueTask(LoginOptionPaneUI owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LoginOptionPaneUI.getOptionPaneOf(owner).setValue(1999);

        AuthDialogs2.closeWindowsThen(AuthDialogs2.findParentWindow(),
                new DelayedValueCallback(this));
    }
}
