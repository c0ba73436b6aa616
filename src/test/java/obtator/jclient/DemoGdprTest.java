/*
 * Checks the GDPR question of the demo log-in. Each test starts a StandInServer with a
 * password-less demo account and points jtsConfigDir at a temporary folder, so the answer goes to
 * that folder's Jts.ini. The first demo start must block the log-in until a choice is made. A
 * second login window, opened with a new settings folder, must show the stored answer already
 * chosen and log in. After each test, the session and tokens are cleared, all windows are hidden
 * and the property is restored.
 */
package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obtator.ji18n.Messages;
import obtator.jclient.login.LaunchSupport;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginSession2;
import obtator.jconnection.LoginRig;
import obtator.jtscomponents.plaf.LookAndFeelDecorator;
import standin.StandInServer;

/**
 * Try demo asks the GDPR question; the demo log-in goes ahead once it is answered, and the answer
 * is kept, so the next start has it chosen already.
 */
class DemoGdprTest {
    /**
     * Typed into the user field of every window. It must still be there after the demo log-in.
     */
    private static final String VISITOR = "visitor";

    /**
     * The temporary folder holds users.properties, the settings folders and Jts.ini.
     */
    private File dir;
    /**
     * The jtsConfigDir value from before the test, or null if it was unset.
     */
    private String configDir;
    private StandInServer server;
    /**
     * The login port the windows connect to. The HTTP port is a separate free port.
     */
    private int port;

    @BeforeEach
    void start() throws IOException {
        dir = Files.createTempDirectory("demo-gdpr").toFile();
        // the demo account logs in without a password
        Files.writeString(new File(dir, "users.properties").toPath(), "demo=\n");
        port = freePort();
        Properties config = new Properties();
        config.setProperty("http.port", String.valueOf(freePort()));
        config.setProperty("http.root", dir.getPath());
        config.setProperty("login.port", String.valueOf(port));
        server = new StandInServer(config, dir);
        server.start();
        // Jts.ini (where the answer is kept) in this test's folder
        configDir = System.getProperty("jtsConfigDir");
        System.setProperty("jtsConfigDir", dir.getPath());
    }

    /**
     * Hides every window on the event thread, so a later test's search for windows cannot find one
     * left from this test.
     */
    @AfterEach
    void stop() throws Exception {
        LoginRig.logOut();
        obtator.jauthentication.AuthenticationHandler.clearSessionTokens();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.setVisible(false);
            }
        });
        if (configDir == null) {
            System.clearProperty("jtsConfigDir");
        } else {
            System.setProperty("jtsConfigDir", configDir);
        }
        server.stop();
    }

    @Test
    void demoLogInAsksGdprOnceAndKeepsTheAnswer() throws Exception {
        LoginWindow first = openInDemoMode("Try_demo");
        // The value is overwritten on the event thread before it is read, so the starting value
        // never reaches the assertion.
        AtomicBoolean answered = new AtomicBoolean(true);
        // Neither radio button may be selected on the first demo start.
        SwingUtilities.invokeAndWait(() -> answered.set(first.getGdprYesButton().isSelected() || first.getGdprNoButton().isSelected()));
        assertFalse(answered.get(), "the question is open on the first demo log-in");
        LoginRig.click(first, "Log In");
        // Gives a log-in that should not happen half a second to show up. awaitLoggedIn(0) then
        // checks only once.
        Thread.sleep(500);
        assertFalse(LoginRig.awaitLoggedIn(0), "no demo log-in before the answer");

        // doClick on the event thread selects No as a user would.
        SwingUtilities.invokeAndWait(() -> first.getGdprNoButton().doClick());
        LoginRig.click(first, "Log In");
        assertTrue(LoginRig.awaitLoggedIn(20_000), "demo log-in");
        LoginRig.logOut();

        // the next start offers the way back to the demo, with the answer given chosen already
        LoginWindow next = openInDemoMode("Return_To_Demo");
        SwingUtilities.invokeAndWait(() -> answered.set(next.getGdprNoButton().isSelected()));
        assertTrue(answered.get(), "the stored answer is chosen");
        LoginRig.click(next, "Log In");
        assertTrue(LoginRig.awaitLoggedIn(20_000), "demo log-in with the stored answer");
        // The demo log-in leaves the typed user name in place.
        assertEquals(VISITOR, next.getUserField().getText());
    }

    /**
     * Opens a login window with a new settings folder, clicks the button labelled with the given
     * message key, and waits up to 5 seconds for the GDPR Yes button to be showing. A new folder
     * on each call means only Jts.ini in jtsConfigDir can carry the stored answer from one start
     * to the next.
     */
    private LoginWindow openInDemoMode(String switchKey) throws Exception {
        File settings = Files.createTempDirectory(dir.toPath(), "settings").toFile();
        String[] args = {settings.getPath(), "host=127.0.0.1", "rmtport=" + port};
        AtomicReference<LoginWindow> window = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            LoginParams params = LoginSession2.parseArgs(args);
            LoginWindow w = new LoginWindow(params.getSettings(), LaunchSupport.getLogonUser(params.getConfig(), params.getProperties()));
            w.setDecorator(new LookAndFeelDecorator());
            w.start();
            w.getUserField().setText(VISITOR);
            window.set(w);
        });
        // The button is found by its translated label, so this follows the loaded message texts.
        LoginRig.click(window.get(), Messages.get(switchKey));
        AtomicBoolean asked = new AtomicBoolean();
        for (int i = 0; i < 50 && !asked.get(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> asked.set(window.get().getGdprYesButton().isShowing()));
        }
        assertTrue(asked.get(), "Try demo shows the GDPR question");
        return window.get();
    }

    /**
     * Asks the system for a free port and closes the socket at once, so the caller can bind that
     * port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
