/*
 * Checks that the login timeout shows the reconnect dialog when the server stops answering, and
 * that Reconnect logs in once the server answers again. The test finds the running
 * AuthTimeoutMonitor through its thread, shortens its timeout, then clears the server delay before
 * clicking Reconnect.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** A server that stops answering during the log-in: the login timeout brings up the reconnect dialog; Reconnect logs in again. */
class LoginTimeoutTest {

    @Test
    void timeoutAsksToReconnect() throws Exception {
        // A one-minute delay keeps the log-in waiting well beyond the shortened timeout.
        try (LoginRig rig = LoginRig.start("login.delayMillis=60000")) {
            rig.logIn(LoginRig.PASSWORD, false);
            AuthTimeoutMonitor monitor = null;
            // Scans all live threads, for up to 20 seconds, for an AuthTimeoutMonitorThread. The
            // monitor is taken from its owner field.
            for (int i = 0; i < 200 && monitor == null; i++) {
                Thread.sleep(100);
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof AuthTimeoutMonitorThread && t.isAlive()) {
                        monitor = ((AuthTimeoutMonitorThread) t).owner;
                    }
                }
            }
            assertNotNull(monitor, "login timeout running");
            monitor.setTimeout(500); // the login's 5 minutes, shortened
            Window dialog = LoginRig.awaitWindow("connection to the server was lost", 10_000);
            assertNotNull(dialog, "reconnect dialog");
            rig.config.setProperty("login.delayMillis", "0"); // the server answers again
            LoginRig.click(dialog, "Reconnect");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "Reconnect logs in");
        }
    }
}
