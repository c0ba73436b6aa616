/*
 * Runnable that finds the dialogs' parent window and shows the login-cancel dialog there.
 */
package obtator.jconnection;

import java.awt.Window;

import obtator.jauthentication.AuthDialogs2;

class AuthenticationCallback implements Runnable {
    final AuthenticationTask parent;

    AuthenticationCallback(AuthenticationTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Window parentWindow = AuthDialogs2.findParentWindow();
        // The callback and authenticator come from the task that created this runnable.
        LoginCancelDialog.show(parentWindow, parent.callback, parent.authenticator);
    }
}
