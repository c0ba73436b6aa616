/*
 * Runnable queued by RunAndNotify. It builds the login window from the parsed settings and the
 * logon user, attaches a look-and-feel decorator before start, and starts the window.
 */
package jclient;

import obtator.jclient.LoginWindow;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.plaf.LookAndFeelDecorator;
import obtator.jutils.StringUtils;

class LoginTask
    implements Runnable
{
    final LoginParams loginParams;
    final UserCredentials session;

    LoginTask(final LoginParams loginParams,
              final UserCredentials session)
    {
        this.loginParams = loginParams;
        this.session = session;
    }

    @Override
    public void run()
    {
        boolean suppressed = LauncherProperties.isSuppressed();
        LoginWindow loginWindow = new LoginWindow(
            loginParams.getSettings(), session);
        LookAndFeelDecorator decorator = new LookAndFeelDecorator();
        loginWindow.setDecorator(decorator);
        loginWindow.start();
        // If start leaves no main window, the suppressed flag is set to the inverse of the value
        // read before start, which also flips isActive.
        if (StringUtils.getMainWindow() == null) {
            LauncherProperties.setSuppressed(!suppressed);
        }
    }
}
