/*
 * Exercises LoggingConfigurator. reconfigure chooses the Prod or Dev configuration from the debug
 * system property, addFileAppender adds a plain log file, and addLogFiles sets up a run's files
 * from the LogKeyId and LogKey settings in Jts.ini under jtsConfigDir. Both debug and jtsConfigDir
 * are JVM-wide properties, so they are reset after each test.
 */
package obtator.jutils.logging.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jsetting.JtsSettings;
import obtator.jutils.logging.LogFileType;
import obtator.jutils.logging.LogFiles;

/** Logging at start: the Dev configuration with -Ddebug=true, the Prod one otherwise. */
class LoggingConfiguratorTest {
    /**
     * Logs through the shared Log4j context, so its lines go to whatever appenders the
     * configurator last set up.
     */
    private static final Logger LOG = LogManager.getLogger(LoggingConfiguratorTest.class);

    /**
     * Captured before the test runs, so restore can put back the caller's folder or clear it.
     */
    private final String oldDir = System.getProperty("jtsConfigDir");

    @AfterEach
    void clearDebug() {
        System.clearProperty("debug");
        if (oldDir == null) {
            System.clearProperty("jtsConfigDir");
        } else {
            System.setProperty("jtsConfigDir", oldDir);
        }
    }

    @Test
    void prodConfigurationWritesInfo(@TempDir Path dir) throws IOException {
        // Set before reconfigure, which reads it to choose the profile.
        System.setProperty("debug", "false");
        String log = startAndLog(dir.resolve("prod.log"), "Prod", Level.INFO);
        // The thread name in brackets is part of the expected line, so the assertion runs on the
        // thread that logged.
        assertTrue(log.contains("INFO  [" + Thread.currentThread().getName() + "] - info line"), log);
        assertFalse(log.contains("debug line"), log);
    }

    @Test
    void devConfigurationWritesDebug(@TempDir Path dir) throws IOException {
        System.setProperty("debug", "true");
        String log = startAndLog(dir.resolve("dev.log"), "Dev", Level.DEBUG);
        assertTrue(log.contains("info line"), log);
        assertTrue(log.contains("DEBUG [" + Thread.currentThread().getName() + "] - debug line"), log);
    }

    @Test
    void logFilesOfARunWithAndWithoutLogKey(@TempDir Path dir) throws IOException {
        System.setProperty("debug", "false");
        // JtsSettings below writes Jts.ini into this temporary folder, where addLogFiles then
        // reads the key id and key.
        System.setProperty("jtsConfigDir", dir.toString());
        JtsSettings.set("Logon", "LogKeyId", "run-key");
        JtsSettings.set("Logon", "LogKey", "00112233445566778899aabbccddeeff");
        // With debug false and a hex key, this run must produce a RollingFileAppender and one
        // encrypted file under key id run-key.
        LoggingConfigurator.addLogFiles(dir.toString());
        LOG.info("prod line");
        assertTrue(LoggingConfigurator.getAppender("RollingFileAppender") instanceof RollingFileAppender);
        assertEquals(1, LogFiles.listLogFiles(dir, LogFileType.TWS_ENCRYPTED, "run-key").size());

        // a key that is no hex: no encrypted log, the plain one is still written
        System.setProperty("debug", "true");
        JtsSettings.set("Logon", "LogKey", "not hex");
        // A separate dev folder keeps the second run's tws.log apart from the first.
        LoggingConfigurator.addLogFiles(dir.resolve("dev").toString());
        LOG.debug("dev line");
        assertTrue(LoggingConfigurator.getAppender("FileAppender") instanceof FileAppender);
        // The key that is not hex must leave out the encrypted appender, while the plain
        // FileAppender still runs.
        assertFalse(LoggingConfigurator.hasAppender("EncryptedRollingFileAppender"));
        // The prod line was written before the second addLogFiles call and must remain in the
        // first folder's file.
        assertTrue(Files.readString(dir.resolve("tws.log")).contains("prod line"));
        assertTrue(Files.readString(dir.resolve("dev/tws.log")).contains("DEBUG [" + Thread.currentThread().getName() + "] - dev line"));
    }

    private static String startAndLog(Path file, String profile, Level rootLevel) throws IOException {
        // Reconfigures from the current debug property before the asserts read the active
        // configuration.
        LoggingConfigurator.reconfigure();
        Configuration config = LoggerContext.getContext(false).getConfiguration();
        assertEquals(profile, config.getName());
        assertEquals(rootLevel, config.getRootLogger().getLevel());
        assertNotNull(config.getAppender("ConsoleAppender"));

        // The file appender is added after the checks, so the profile's own appenders are what the
        // asserts saw.
        LoggingConfigurator.addFileAppender(file.toFile());
        LOG.info("info line");
        LOG.debug("debug line");
        // The file is read right after logging, so the assertions count on the appender having
        // written the lines by then.
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
