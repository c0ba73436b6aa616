/*
 * Listener for the need-SSL dialog. Reconnect asks the API connection to switch to SSL; terminate
 * disconnects the session, if there is one, and exits the JVM.
 */
package jclient;

import obtator.jconnection.ApiConnection;
import obtator.jconnection.AuthSession;

class SslPromptHandler
    implements LoginEventListener
{
    final ApiConnection connection;
    final AuthSession sessionHandler;

    SslPromptHandler(final ApiConnection connection, AuthSession sessionHandler)
    {
        this.connection = connection;
        this.sessionHandler = sessionHandler;
    }

    @Override
    public void onUserReconnectWithSsl()
    {
        NeedSslDialog.LOG.info("Need SSL: reconnect with SSL");
        // reconnect with SSL
        connection.reconnectWithSsl();
    }

    @Override
    public void onUserTerminateLogin()
    {
        boolean suppressed = LauncherProperties.isSuppressed();
        NeedSslDialog.LOG.info("Need SSL: exit application");
        // When suppressed, terminate only logs, and the process keeps running.
        if (!suppressed) {
            // exit application.
            if (null != sessionHandler) {
                sessionHandler.disconnect(false);
            }
            NeedSslDialog.LOG.info("Application exit");
            System.exit(0);
        }
    }
}
