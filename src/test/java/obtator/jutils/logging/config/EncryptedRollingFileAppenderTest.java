/*
 * Builds an EncryptedRollingFileAppender on a temporary folder, writes one event, rolls over,
 * writes another and stops it. It then lists the encrypted log files through LogFiles and decrypts
 * each one with IbgzencFiles. The rollover between the two events must leave exactly one event in
 * each of the two files.
 */
package obtator.jutils.logging.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jutils.ibgzenc.IbgzencFiles;
import obtator.jutils.logging.LogFileType;
import obtator.jutils.logging.LogFiles;

/** An encrypted log written by its appender and read back by the project's reader. */
class EncryptedRollingFileAppenderTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    void logIsWrittenEncryptedAndReadBack(@TempDir Path dir) throws IOException {
        EncryptedRollingFileAppender appender = new EncryptedRollingFileAppender("test",
                PatternLayout.newBuilder().withPattern("%-5level %msg%n").build(),
                dir, LogFileType.TWS_ENCRYPTED, "key-1", KEY);
        appender.start();
        appender.append(event(Level.INFO, "first file"));
        appender.rollover();
        appender.append(event(Level.WARN, "second file"));
        // The appender is stopped before the files are read, so both files hold their events when
        // they are decrypted.
        appender.stop();

        // A TreeSet makes the check independent of the order listLogFiles returns.
        Set<String> texts = new TreeSet<>();
        for (Path file : LogFiles.listLogFiles(dir, LogFileType.TWS_ENCRYPTED, "key-1")) {
            assertTrue(IbgzencFiles.isEncrypted(file));
            // Each name must be tws, then eight digits, then six digits, then .ibgzenc.
            assertTrue(file.getFileName().toString().matches("tws\\.\\d{8}\\.\\d{6}\\.ibgzenc"));
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            try (InputStream in = Files.newInputStream(file)) {
                IbgzencFiles.decrypt(in, plain, KEY);
            }
            texts.add(plain.toString(StandardCharsets.UTF_8));
        }
        assertEquals(Set.of("INFO  first file\n", "WARN  second file\n"), texts);
    }

    private static Log4jLogEvent event(Level level, String text) {
        // Only the level and the message are set, and they are all the layout prints.
        return Log4jLogEvent.newBuilder().setLevel(level).setMessage(new SimpleMessage(text)).build();
    }
}
