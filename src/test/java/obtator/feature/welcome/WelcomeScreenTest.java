/*
 * Checks that closing the welcome screen while the login server cannot be reached cancels the
 * log-in and brings back the login window. A second LoginRig then answers on the port the window
 * connects to, and a click on Log In from the returned form must succeed. The welcome window must
 * then hold exactly one RunOnCloseListener.
 */
package obtator.feature.welcome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obtator.jclient.LoginDialogsMgr;
import obtator.jclient.LoginWindow;
import obtator.jconnection.LoginRig;
import obtator.trader.common.url.UrlRegistry;

/**
 * Closing the welcome screen while the server cannot be reached cancels the log-in and gives the login form back:
 * a log-in from it goes through once the server answers, and the welcome screen shown again holds one close action.
 */
class WelcomeScreenTest {

    @Test
    void closeCancelsTheLogin() throws Exception {
        // A port that was free a moment ago and has been closed, so nothing listens on it and
        // every connection attempt fails.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // the login stand-in listens elsewhere: the launcher keeps retrying
        try (LoginRig rig = LoginRig.start("login.port=" + closedPort)) {
            // the welcome screen asks for an ad: keep it on this machine
            UrlRegistry.getInstance().setSetting("region_dam", "127.0.0.1:" + rig.config.getProperty("http.port"));
            // The log-in cannot complete, so the welcome screen stays up while the connection is
            // retried.
            rig.logIn(LoginRig.PASSWORD, false);
            // The window being looked for is the login dialog, and only while a welcome splash
            // screen exists.
            Window welcome = LoginRig.awaitWindow(w -> w == LoginDialogsMgr.getLoginDialog() && WelcomeScreen.getSplashScreen() != null, 10_000);
            assertNotNull(welcome, "welcome screen shown");
            // Sends a window-closing event on the event thread, as a click on the close button
            // would.
            SwingUtilities.invokeAndWait(() -> welcome.dispatchEvent(new WindowEvent(welcome, WindowEvent.WINDOW_CLOSING)));
            Window login = LoginRig.awaitWindow(w -> w instanceof LoginWindow, 10_000);
            assertNotNull(login, "login window back");
            assertNull(WelcomeScreen.getSplashScreen());
            // Waits one second, then checks that no log-in has gone through after the cancel.
            Thread.sleep(1000);
            assertFalse(LoginRig.awaitLoggedIn(100));
            // a login server now answers where the window connects
            try (LoginRig server = LoginRig.start("login.port=" + rig.getPort())) {
                // The click reuses the cancelled form, so the log-in proves the form still works.
                LoginRig.click(login, "Log In");
                assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in from the form given back");
                // The welcome screen was shown a second time during this log-in. Exactly one close
                // listener means showing it again does not add another.
                assertEquals(1, Arrays.stream(welcome.getWindowListeners())
                        .filter(l -> l.getClass().getSimpleName().equals("RunOnCloseListener")).count());
            }
        }
    }
}
