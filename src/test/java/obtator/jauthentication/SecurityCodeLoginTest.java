/*
 * Checks the security-code second factor. A wrong code must bring up the refusal and no log-in;
 * the right code, after a new Log In from the login window, must log in.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jclient.LoginWindow;
import obtator.jconnection.LoginRig;

/** Second factor 776: the server's challenge, the typed security code, its SHA-1 answer; a wrong code, then the right one. */
class SecurityCodeLoginTest {

    @Test
    void rightCodeLogsInWrongCodeIsRefused() throws Exception {
        try (LoginRig rig = LoginRig.start("login.secondFactor=6", "login.securityCode=735911")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = LoginRig.awaitWindow("Enter the temporary security code", 20_000);
            assertNotNull(prompt, "security code prompt");
            // Any code other than the configured 735911 is wrong.
            LoginRig.type(prompt, "111111");
            LoginRig.click(prompt, "Confirm");
            Window refusal = LoginRig.awaitWindow("incorrect security code", 10_000);
            assertNotNull(refusal, "refusal shown");
            // Waits half a second and expects no log-in after the wrong code.
            assertFalse(LoginRig.awaitLoggedIn(500));
            // its OK leaves the program running (the session exists from the connection's start)
            LoginRig.click(refusal, "OK");

            // Clicks Log In again on the login window that returns after the refusal, which starts
            // a new challenge and prompt.
            LoginRig.click(LoginRig.awaitWindow(w -> w instanceof LoginWindow, 10_000), "Log In");
            prompt = LoginRig.awaitWindow("Enter the temporary security code", 20_000);
            assertNotNull(prompt, "security code prompt again");
            LoginRig.type(prompt, "735911");
            LoginRig.click(prompt, "Confirm");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the right code");
        }
    }
}
