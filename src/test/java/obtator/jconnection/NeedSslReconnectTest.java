/*
 * Drives a log-in against a server started with login.needSsl=true, which turns down the plain
 * connection. The test clicks through the reconnect dialog and then the untrusted-certificate
 * dialog, and finally checks the session's endpoint. LoginRig owns the server and the window
 * helpers, and try-with-resources closes it even when an assertion fails.
 */
package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.ssl.UntrustedConnectionDialog;

/** The server answers a plain log-in with NEEDSSL: the need-SSL dialog reconnects with TLS on port + 1. */
class NeedSslReconnectTest {

    @Test
    void reconnectUsingSslLogsInOnTheSslPort() throws Exception {
        try (LoginRig rig = LoginRig.start("login.needSsl=true")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window dialog = LoginRig.awaitWindow("Reconnect using SSL", 20_000);
            assertNotNull(dialog, "need-SSL dialog");
            LoginRig.click(dialog, "Reconnect using SSL");
            // the stand-in's self-signed certificate is not trusted: accept it
            Window untrusted = LoginRig.awaitWindow(w -> w instanceof UntrustedConnectionDialog, 20_000);
            assertNotNull(untrusted, "untrusted-certificate dialog");
            LoginRig.click(untrusted, "continue to log in");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in over TLS");
            ConnectionParams endPoint = ConnectionManager.getSession().getConnectionInfo();
            assertTrue(endPoint.isSsl());
            // The TLS endpoint must be the rig's plain port plus one, so port 4000 gives 4001.
            // isSsl alone would not show that the port was switched.
            assertEquals(rig.getPort() + 1, endPoint.getPort());
        }
    }
}
