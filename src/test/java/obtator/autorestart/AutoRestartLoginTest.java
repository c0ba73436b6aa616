/*
 * Checks that the [Logon] AutoRestart setting stores the session token and that a later start with
 * the restart property logs in with that token. A password log-in through a LoginRig server runs
 * first, then the test waits until the user directory is listed in [Logon] UserDirnames, and
 * compares the token in that directory's autorestart file with the live one. After logging out and
 * clearing the tokens, a second login window opens with an empty password and must log in by
 * itself.
 */
package obtator.autorestart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.AuthenticationHandler;
import obtator.jclient.LoginWindow;
import obtator.jclient.login.LaunchSupport;
import obtator.jclient.login.LoginHelper;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginPaths;
import obtator.jclient.login.LoginSession2;
import obtator.jconnection.LoginRig;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.plaf.LookAndFeelDecorator;

/**
 * With [Logon] AutoRestart on, a log-in leaves the session in the user's autorestart file; a start
 * with the restart setting reads it and logs in with that token, without a password.
 */
class AutoRestartLoginTest {

    @Test
    void restartStartLogsInWithTheStoredToken() throws Exception {
        // Settings folder passed as the first launch argument; both windows share it.
        File settings = Files.createTempDirectory("autorestart-settings").toFile();
        try (LoginRig rig = LoginRig.start()) {
            LoginWindow window = open(rig, settings, LoginRig.PASSWORD);
            // Set before the click, because the autorestart file is written during this log-in.
            JtsSettings.set("Logon", "AutoRestart", "true");
            LoginRig.click(window, "Log In");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "password log-in");

            // written by the login window once the log-in is handed on, then named in [Logon] UserDirnames
            File userDir = new File(LoginPaths.getUserDirectory(LoginRig.USER));
            // Polls for up to 5 seconds (50 × 100 ms) until UserDirnames names this user's
            // directory. A timeout does not fail here; the file check below does.
            for (int i = 0; i < 50 && !userDir.getName().equals(LoginHelper.getUserDirnames()); i++) {
                Thread.sleep(100);
            }
            String userDirname = LoginHelper.getUserDirnames();
            assertTrue(new File(userDir, "autorestart").isFile(), "autorestart file written");
            // The stored token must equal the one AuthenticationHandler holds after the password
            // log-in.
            assertEquals(AuthenticationHandler.getSessionToken().getValue(),
                    AutoRestartManager.readForUser(userDirname).getSessionToken().getValue(), "stored token");

            // After logging out and clearing the tokens held in memory, the second log-in can only
            // use the token read from the autorestart file.
            LoginRig.logOut();
            AuthenticationHandler.clearSessionTokens();
            System.setProperty("restart", "1");
            // no password and no Log In click: the restart start logs in by itself
            open(rig, settings, "");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "restart log-in with the stored token");
        } finally {
            // The finally block undoes both global changes even when an assertion fails, so later
            // tests do not start in restart mode.
            System.clearProperty("restart");
            JtsSettings.set("Logon", "AutoRestart", "false");
        }
    }

    /**
     * Builds the login window the way a start does: the settings folder, the host and the rig's
     * port go through LoginSession2.parseArgs. The window is created and filled in on the event
     * thread. The one-element array carries the window out of the lambda.
     */
    private static LoginWindow open(LoginRig rig, File settings, String password) throws Exception {
        String[] args = {settings.getPath(), "host=127.0.0.1", "rmtport=" + rig.getPort()};
        LoginWindow[] window = new LoginWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            LoginParams params = LoginSession2.parseArgs(args);
            window[0] = new LoginWindow(params.getSettings(), LaunchSupport.getLogonUser(params.getConfig(), params.getProperties()));
            window[0].setDecorator(new LookAndFeelDecorator());
            window[0].start();
            window[0].getUserField().setText(LoginRig.USER);
            window[0].getPasswordField().setText(password);
        });
        return window[0];
    }
}
