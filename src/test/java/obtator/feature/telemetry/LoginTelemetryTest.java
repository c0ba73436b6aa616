/*
 * Checks the login telemetry record that LoginTelemetryTracker keeps for each log-in made through
 * a LoginRig. A successful log-in must fill the account, the end point and a chain of timestamps
 * that never goes backwards. A refused password must leave a record with a reason and an end time,
 * and the next log-in must get a new record.
 */
package obtator.feature.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** Each log-in through the login window gets its own login telemetry record, filled step by step. */
class LoginTelemetryTest {

    @Test
    void passwordLogInRecordsEachStep() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            // Every recorded start time must fall on or after this moment.
            long before = System.currentTimeMillis();
            rig.logIn(LoginRig.PASSWORD, false);
            assertTrue(LoginRig.awaitLoggedIn(30_000), "logged in");

            LoginTelemetryRecord record = LoginTelemetryTracker.getInstance().getRecord();
            assertEquals(LoginRig.USER, record.getAccountName(), "account");
            assertTrue(record.getLoginStartTime() >= before, "log-in start");
            assertEquals(1, record.getLoginAttempt(), "first attempt");
            assertEquals("127.0.0.1", record.getEndPoint());
            assertEquals(rig.getPort(), record.getPort());
            assertTrue(record.getSocketOpenStart() >= before, "socket open start");
            // Each step's timestamp must be at or after the one before it. Equal values pass,
            // because steps can fall in the same millisecond.
            assertTrue(record.getSocketOpenEnd() >= record.getSocketOpenStart(), "socket open end");
            assertTrue(record.getLoginMessageReq() >= record.getSocketOpenEnd(), "connect answer after the socket");
            assertTrue(record.getXyzAuthQuery() >= record.getLoginMessageReq(), "SRP query after the connect answer");
            assertTrue(record.getXyzAuthServerProof() >= record.getXyzAuthQuery(), "server proof after the query");
            assertTrue(record.getTokenAuthStart() >= record.getXyzAuthServerProof(), "token step after the proof");
            assertTrue(record.getNsFixStart() >= record.getTokenAuthStart(), "FIX start after the token step");
        }
    }

    @Test
    void wrongPasswordEndsItsRecordAndTheNextLogInGetsAFreshOne() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            rig.logIn("not-the-password", false);
            Window message = LoginRig.awaitWindow("Invalid user name or password", 20_000);
            assertNotNull(message, "wrong password refused");
            LoginRig.click(message, "OK");
            // Read after the refusal message is closed. At that point the tracker still holds the
            // failed attempt's record.
            LoginTelemetryRecord refused = LoginTelemetryTracker.getInstance().getRecord();
            assertEquals("wrong_pwd", refused.getReason());
            assertFalse(refused.getAuthenticated());
            assertTrue(refused.getAuthEnd() >= refused.getXyzAuthServerProof(), "authentication end");

            rig.logIn(LoginRig.PASSWORD, false);
            assertTrue(LoginRig.awaitLoggedIn(30_000), "logged in");
            LoginTelemetryRecord record = LoginTelemetryTracker.getInstance().getRecord();
            // A new record object, not the refused one reset in place.
            assertNotSame(refused, record, "a fresh record");
            assertNull(record.getReason());
            assertTrue(record.getAuthenticated());
            // A successful log-in leaves the authentication end time at 0, unlike the refused
            // record.
            assertEquals(0, record.getAuthEnd());
        }
    }
}
