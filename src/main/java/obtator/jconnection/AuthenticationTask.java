/*
 * Holds a connection controller, a callback and an authenticator for one authentication step.
 */
package obtator.jconnection;

import obtator.jauthentication.AuthCallback2;

class AuthenticationTask implements Runnable {
    final AbstractLoginConnection connectionController;
    final AuthCallback2 authenticator;
    final Runnable callback;

    AuthenticationTask(AbstractLoginConnection connectionController, Runnable runnable, AuthCallback2 authenticator) {
        this.connectionController = connectionController;
        this.callback = runnable;
        this.authenticator = authenticator;
    }

    @Override
    public void run() {
        // The open windows are closed first, and only then does AuthenticationCallback show the
        // cancel dialog using this task's fields.
        obtator.jauthentication.AuthDialogs2.closeWindowsThen(new AuthenticationCallback(this));
    }
}
