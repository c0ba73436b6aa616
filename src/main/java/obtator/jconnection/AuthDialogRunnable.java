/*
 * Runs on the Swing thread after onConnectionRequest queues it, and shows the competing-session
 * decision dialog over the owner's primary window with an SsoDecisionListener.
 */
package obtator.jconnection;

import java.awt.Window;
import java.util.Date;

import obtator.jauthentication.AuthCallback2;
import obtator.jauthentication.ProgressListener;

class AuthDialogRunnable implements Runnable {

    final boolean retry;
    final boolean promptAllowed;
    final ProgressListener progress;
    final AuthCallback2 callback;
    final String message;
    final Date date;
    final AbstractLoginConnection owner;

    AuthDialogRunnable(AbstractLoginConnection owner, boolean retry, boolean promptAllowed, ProgressListener progress, AuthCallback2 callback, String message, Date date) {
        this.owner = owner;
        this.retry = retry;
        this.promptAllowed = promptAllowed;
        this.progress = progress;
        this.callback = callback;
        this.message = message;
        this.date = date;
    }

    @Override
    public void run() {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        // The prompt is allowed from retry, which is canReconnect. Once shutdown is complete, it
        // is also withheld while the owner's state is 3, meaning rejected.
        boolean promptAllowed = this.retry;
        if (shutdown) {
            promptAllowed = this.retry && owner.loginState != 3;
        }
        Window window = owner.getPrimaryWindow();
        SsoDecisionListener listener = new SsoDecisionListener(this, promptAllowed, window);
        owner.showDecisionDialog(message, date, window, listener);
    }
}
