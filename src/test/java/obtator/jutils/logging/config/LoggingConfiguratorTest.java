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
import org.apache.logging.log4j.core.config.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Logging at start: the Dev configuration with -Ddebug=true, the Prod one otherwise (issue 2, 9). */
class LoggingConfiguratorTest {
    private static final Logger LOG = LogManager.getLogger(LoggingConfiguratorTest.class);

    @AfterEach
    void clearDebug() {
        System.clearProperty("debug");
    }

    @Test
    void prodConfigurationWritesInfo(@TempDir Path dir) throws IOException {
        System.setProperty("debug", "false");
        String log = startAndLog(dir.resolve("prod.log"), "Prod", Level.INFO);
        assertTrue(log.contains("INFO  [main] - info line"), log);
        assertFalse(log.contains("debug line"), log);
    }

    @Test
    void devConfigurationWritesDebug(@TempDir Path dir) throws IOException {
        System.setProperty("debug", "true");
        String log = startAndLog(dir.resolve("dev.log"), "Dev", Level.DEBUG);
        assertTrue(log.contains("info line"), log);
        assertTrue(log.contains("DEBUG [main] - debug line"), log);
    }

    private static String startAndLog(Path file, String profile, Level rootLevel) throws IOException {
        LoggingConfigurator.reconfigure();
        Configuration config = LoggerContext.getContext(false).getConfiguration();
        assertEquals(profile, config.getName());
        assertEquals(rootLevel, config.getRootLogger().getLevel());
        assertNotNull(config.getAppender("ConsoleAppender"));

        LoggingConfigurator.addFileAppender(file.toFile());
        LOG.info("info line");
        LOG.debug("debug line");
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
