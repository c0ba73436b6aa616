package obtator.feature.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;

/** A password log-in through the login window fills the login telemetry record step by step. */
class LoginTelemetryTest {

    @Test
    void passwordLogInRecordsEachStep() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            long before = System.currentTimeMillis();
            // the record is made at the first attempt of the run (one per JVM, so only if no earlier test made it)
            boolean first = LoginTelemetryTracker.getInstance().getRecords().isEmpty();
            rig.logIn(LoginRig.PASSWORD, false);
            assertTrue(LoginRig.awaitLoggedIn(30_000), "logged in");

            LoginTelemetryRecord record = LoginTelemetryTracker.getInstance().getRecord();
            if (first) {
                assertEquals(LoginRig.USER, record.getAccountName(), "account");
                assertTrue(record.getLoginStartTime() >= before, "log-in start");
            }
            assertEquals(1, record.getLoginAttempt(), "first attempt");
            assertEquals("127.0.0.1", record.getEndPoint());
            assertEquals(rig.getPort(), record.getPort());
            assertTrue(record.getSocketOpenStart() >= before, "socket open start");
            assertTrue(record.getSocketOpenEnd() >= record.getSocketOpenStart(), "socket open end");
            assertTrue(record.getXyzAuthQuery() >= record.getSocketOpenEnd(), "SRP query after the socket");
            assertTrue(record.getXyzAuthServerProof() >= record.getXyzAuthQuery(), "server proof after the query");
            assertTrue(record.getTokenAuthStart() >= record.getXyzAuthServerProof(), "token step after the proof");
        }
    }
}
