package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

/** The server reports another session of the user: the competition dialog decides. */
class CompetingSessionTest {

    @Test
    void cancelStopsContinueEndsTheOtherSession() throws Exception {
        try (LoginRig rig = LoginRig.start("login.competingSession=other session on host-b")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window dialog = LoginRig.awaitWindow(w -> w instanceof CompetitionDialog, 20_000);
            assertNotNull(dialog, "competition dialog");
            assertNotNull(LoginRig.find(dialog, c -> LoginRig.textOf(c).contains("other session on host-b")), "other session named");
            LoginRig.click(dialog, "Cancel");
            assertFalse(LoginRig.awaitLoggedIn(3_000), "cancel stops the log-in");

            rig.logIn(LoginRig.PASSWORD, false);
            dialog = LoginRig.awaitWindow(w -> w instanceof CompetitionDialog, 20_000);
            assertNotNull(dialog, "competition dialog again");
            LoginRig.click(dialog, "Continue login");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "continue logs in");
        }
    }

    @Test
    void readOnlyCompetitorOffersTheSwitchOrEndsTheOtherSession() throws Exception {
        try (LoginRig rig = LoginRig.start("login.competingSession=other session on host-b", "login.competingReadOnly=true")) {
            rig.logIn(LoginRig.PASSWORD, false);
            Window dialog = LoginRig.awaitWindow(w -> w instanceof CompetitionDialog, 20_000);
            assertNotNull(dialog, "competition dialog");
            LoginRig.click(dialog, "Switch to read-write");
            // the stand-in goes on only after the client's makeRW (NS 526)
            assertTrue(LoginRig.awaitLoggedIn(20_000), "switch logs in");
            assertFalse(ConnectionManager.getSession().getConnection().isReadOnly(), "read-write");
            LoginRig.logOut();

            rig.logIn(LoginRig.PASSWORD, false);
            dialog = LoginRig.awaitWindow(w -> w instanceof CompetitionDialog, 20_000);
            assertNotNull(dialog, "competition dialog again");
            LoginRig.click(dialog, "End the other session and continue");
            assertTrue(LoginRig.awaitLoggedIn(20_000), "ends the other session and logs in");
        }
    }
}
