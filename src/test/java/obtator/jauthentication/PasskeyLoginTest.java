/*
 * Checks that a passkey second factor ends in the passkey failure window on the first attempt and
 * again after a retry from the same dialog.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** Passkey (775, key 5.4): the browser refuses its licence; each attempt, a retry too, ends in the browser-error handling. */
class PasskeyLoginTest {

    @Test
    void retryEndsInBrowserError() throws Exception {
        try (LoginRig rig = LoginRig.start("login.secondFactor=5", "login.secondFactorKeys=5.4")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window dialog = LoginRig.awaitWindow("Use your passkey", 20_000);
            assertNotNull(dialog, "passkey dialog");
            // Two clicks on the same dialog. Each must bring up the failure window within 10
            // seconds.
            for (int attempt = 1; attempt <= 2; attempt++) {
                LoginRig.click(dialog, "Authenticate");
                assertNotNull(LoginRig.awaitWindow("Passkey authentication failed", 10_000), "attempt " + attempt + " failed");
            }
        }
    }
}
