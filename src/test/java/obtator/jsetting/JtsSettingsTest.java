/*
 * Points jtsConfigDir at a JUnit temporary folder and writes a user name, a region and the SSL
 * flag through JtsSettings' static setters. It then reads them back through a new instance, the
 * static getter and UrlRegistry. The system property is global JVM state, so it is captured when
 * the test object is built and restored after each test.
 */
package obtator.jsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.trader.common.url.Region;
import obtator.trader.common.url.UrlRegistry;

/** J18: what the login window saves in Jts.ini is read back at the next start. */
class JtsSettingsTest {

    @TempDir
    Path dir;

    /**
     * JUnit builds a new instance for each test, so this holds the value from before the test
     * changed it.
     */
    private final String oldDir = System.getProperty("jtsConfigDir");

    @AfterEach
    void restore() {
        if (oldDir == null) {
            System.clearProperty("jtsConfigDir");
        } else {
            System.setProperty("jtsConfigDir", oldDir);
        }
    }

    @Test
    void userRegionAndSslRoundTrip() throws Exception {
        System.setProperty("jtsConfigDir", dir.toString());

        JtsSettings.set("Logon", "uname", "alice");
        JtsSettings.saveLastRegion(Region.EUROPE.getCode());
        JtsSettings.saveUseSsl(false);

        // Checks that the key=value line reached Jts.ini in the chosen folder, not just memory.
        assertTrue(Files.readString(dir.resolve("Jts.ini")).contains("uname=alice"));
        JtsSettings read = new JtsSettings();
        assertEquals("alice", read.getString("Logon", "uname"));
        // The default passed is true, so a false result can only come from the saved value.
        assertFalse(JtsSettings.getBoolean("Logon", "UseSSL", true));
        // The region is read back through UrlRegistry, the path the login window uses, not through
        // JtsSettings directly.
        assertEquals(Region.EUROPE, new UrlRegistry().resolveStoredRegion());
    }
}
