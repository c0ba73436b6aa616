package obtator.jclient.readonly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.TokenType;
import obtator.jconnection.LoginRig;

/** The second-factor prompt offers the read-only log-in: it logs in without the code, with a read-only token. */
class ReadOnlyLoginTest {

    @Test
    void readOnlyButtonLogsInWithoutTheSecondFactor() throws Exception {
        try (LoginRig rig = LoginRig.start("login.secondFactor=4", "login.secondFactorKeys=4.2")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = LoginRig.awaitWindow("Log in read-only", 20_000);
            assertNotNull(prompt, "read-only offered in the code prompt");
            LoginRig.click(prompt, "Log in read-only");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "read-only log-in");
            assertEquals(TokenType.TWSRO, AuthenticationHandler.getSessionToken().getType());
        }
    }
}
