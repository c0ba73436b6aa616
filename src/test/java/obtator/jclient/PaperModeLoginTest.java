package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.AuthenticationHandler;
import obtator.jconnection.LoginRig;

/** The trading mode chosen in the login window reaches the server: Paper sets the paper-connect flag, Live does not. */
class PaperModeLoginTest {

    @Test
    void paperLogInSendsThePaperFlagLiveDoesNot() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try (LoginRig rig = LoginRig.start()) {
            rig.logIn(LoginRig.PASSWORD, false, true);
            assertTrue(LoginRig.awaitLoggedIn(20_000), "paper log-in");
            LoginRig.logOut();
            // the password again, not the token the paper log-in kept
            AuthenticationHandler.clearSessionTokens();
            rig.logIn(LoginRig.PASSWORD, false, false);
            assertTrue(LoginRig.awaitLoggedIn(20_000), "live log-in");
        } finally {
            System.setOut(out);
        }
        List<Long> flags = new ArrayList<>();
        Matcher m = Pattern.compile("NS in connect request, user \\S+, flags 0x(\\p{XDigit}+)").matcher(log.toString());
        while (m.find()) {
            flags.add(Long.parseLong(m.group(1), 16));
        }
        assertEquals(2, flags.size(), "two connect requests");
        assertEquals(0x2000, flags.get(0) & 0x2000, "paper sets 0x2000");
        assertEquals(0, flags.get(1) & 0x2000, "live leaves it out");
    }
}
