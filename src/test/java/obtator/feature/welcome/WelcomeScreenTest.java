package obtator.feature.welcome;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obtator.jclient.LoginDialogsMgr;
import obtator.jclient.LoginWindow;
import obtator.jconnection.LoginRig;
import obtator.trader.common.url.UrlRegistry;

/** Closing the welcome screen while the server cannot be reached cancels the log-in and brings the login window back. */
class WelcomeScreenTest {

    @Test
    void closeCancelsTheLogin() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // the login stand-in listens elsewhere: the launcher keeps retrying
        try (LoginRig rig = LoginRig.start("login.port=" + closedPort)) {
            // the welcome screen asks for an ad: keep it on this machine
            UrlRegistry.getInstance().setSetting("region_dam", "127.0.0.1:" + rig.config.getProperty("http.port"));
            rig.logIn(LoginRig.PASSWORD, false);
            Window welcome = LoginRig.awaitWindow(w -> w == LoginDialogsMgr.getLoginDialog() && WelcomeScreen.getSplashScreen() != null, 10_000);
            assertNotNull(welcome, "welcome screen shown");
            SwingUtilities.invokeAndWait(() -> welcome.dispatchEvent(new WindowEvent(welcome, WindowEvent.WINDOW_CLOSING)));
            assertNotNull(LoginRig.awaitWindow(w -> w instanceof LoginWindow, 10_000), "login window back");
            assertNull(WelcomeScreen.getSplashScreen());
            Thread.sleep(1000);
            assertFalse(LoginRig.awaitLoggedIn(100));
        }
    }
}
