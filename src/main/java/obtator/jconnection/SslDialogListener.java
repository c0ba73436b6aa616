/*
 * Answers the need-SSL dialog opened by SslDialogTask: reconnecting goes through the controller's
 * session with SSL, and terminating ends the controller using the task's window.
 */
package obtator.jconnection;

import jclient.LoginEventListener;

class SslDialogListener implements LoginEventListener {
    final SslDialogTask parent;

    SslDialogListener(SslDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onUserReconnectWithSsl() {
        AbstractLoginConnection.LOG.info("Need SSL: reconnect with SSL");
        parent.connectionController.session.reconnectWithSsl();
    }

    @Override
    public void onUserTerminateLogin() {
        AbstractLoginConnection.LOG.info("Need SSL: exit application");
        parent.connectionController.terminate(parent.window);
    }
}
