/*
 * Walks through the untrusted-certificate dialog that a TLS log-in brings up (logIn's second
 * argument is true). The test opens the certificate details, closes them and cancels, then logs in
 * again and accepts. Both halves run on one rig, so the second prompt shows that a cancelled
 * certificate is not kept between attempts.
 */
package obtator.jconnection.ssl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** An SSL log-in to the stand-in's self-signed certificate: the user views it, cancels, then accepts. */
class UntrustedCertificateTest {

    @Test
    void cancelStopsAcceptContinues() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            rig.logIn(LoginRig.PASSWORD, true);
            Window dialog = LoginRig.awaitWindow(w -> w instanceof UntrustedConnectionDialog, 20_000);
            assertNotNull(dialog, "untrusted-certificate dialog");
            // The details are opened through a link in the dialog, not a button, so clickLink is
            // used here.
            LoginRig.clickLink(dialog, "View Certificate");
            Window details = LoginRig.awaitWindow("Stand-in login server", 10_000);
            assertNotNull(details, "certificate fields shown");
            LoginRig.click(details, "Close");
            LoginRig.click(dialog, "Cancel");
            // The 3-second wait keeps the negative check short. A false result means no session
            // appeared in that time.
            assertFalse(LoginRig.awaitLoggedIn(3_000), "cancel stops the log-in");

            rig.logIn(LoginRig.PASSWORD, true);
            dialog = LoginRig.awaitWindow(w -> w instanceof UntrustedConnectionDialog, 20_000);
            assertNotNull(dialog, "asked again: the cancelled certificate is not remembered");
            LoginRig.click(dialog, "continue to log in");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "accept continues the log-in");
        }
    }
}
