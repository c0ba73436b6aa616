/*
 * Checks that the session token kept after a password log-in answers the server's challenge on the
 * next log-in, so a wrong password still logs in. A fresh server that does not know the token must
 * refuse that same wrong password.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** The session token kept after the SRP log-in answers the server's 772 challenge on the next log-in. */
class SessionTokenLoginTest {

    @Test
    void storedTokenLogsInAgainWithoutThePassword() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            rig.logIn(LoginRig.PASSWORD, false);
            assertTrue(LoginRig.awaitLoggedIn(20_000), "password log-in");
            // A token must be held once the password log-in has finished.
            assertNotNull(AuthenticationHandler.getSessionToken(), "token stored after SRP");
            LoginRig.logOut();
            // the password is not asked: the token answers the challenge
            rig.logIn("not-the-password", false);
            assertTrue(LoginRig.awaitLoggedIn(20_000), "token log-in");
        }
        // A new rig does not know the token from the first block, so the wrong password is checked
        // and refused.
        try (LoginRig rig = LoginRig.start()) {
            // a server that does not know the token asks for the password again
            rig.logIn("not-the-password", false);
            assertNotNull(LoginRig.awaitWindow("Invalid user name or password", 20_000), "wrong password refused");
            assertFalse(LoginRig.awaitLoggedIn(500));
        }
    }
}
