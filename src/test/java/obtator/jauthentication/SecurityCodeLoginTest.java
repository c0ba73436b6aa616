package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** Second factor 776: the server's challenge, the typed security code, its SHA-1 answer. */
class SecurityCodeLoginTest {

    @Test
    void rightCodeLogsInWrongCodeIsRefused() throws Exception {
        try (LoginRig rig = LoginRig.start("login.secondFactor=6", "login.securityCode=735911")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = LoginRig.awaitWindow("Enter the temporary security code", 20_000);
            assertNotNull(prompt, "security code prompt");
            LoginRig.type(prompt, "111111");
            LoginRig.click(prompt, "Confirm");
            assertNotNull(LoginRig.awaitWindow("incorrect security code", 10_000), "refusal shown");
            assertFalse(LoginRig.awaitLoggedIn(500));

            rig.logIn(LoginRig.PASSWORD, false);
            prompt = LoginRig.awaitWindow("Enter the temporary security code", 20_000);
            assertNotNull(prompt, "security code prompt again");
            LoginRig.type(prompt, "735911");
            LoginRig.click(prompt, "Confirm");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "logged in with the right code");
        }
    }
}
