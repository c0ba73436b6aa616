/*
 * Writes each formatted log event through an encrypting stream into a file created under a log
 * directory, and switches to a fresh file when rollover() is called. The constructor opens the
 * first file straight away, so a failure there surfaces as IOException and no appender is created.
 * append, flush, rollover and stop synchronize on the instance and share the single stream field,
 * so a rollover cannot interleave with a write.
 */
package obtator.jutils.logging.config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Path;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import obtator.jutils.FileUtils;
import obtator.jutils.ibgzenc.EncryptingOutputStream;
import obtator.jutils.logging.LogFileType;
import obtator.jutils.logging.LogFiles;

/**
 * Logs all entries to encrypted log files, which are rolled over on request.
 */
public class EncryptedRollingFileAppender
        extends AbstractAppender {

    /**
     * The key is kept for the appender's lifetime because each rolled-over file gets a new
     * EncryptingOutputStream built with it.
     */
    private final byte[] key;
    private final String baseName;
    private final LogFileType logFileType;
    private final Path logPath;

    private OutputStream stream;

    public EncryptedRollingFileAppender(
            final String name,
            final Layout<? extends Serializable> layout,
            final Path logPath,
            final LogFileType logFileType,
            final String baseName,
            final byte[] key
    ) throws IOException {
        // With ignoreExceptions set to true, errors reported through error() go to Log4j's error
        // handler instead of being thrown back to the logging call.
        super(name, null, layout, true, Property.EMPTY_ARRAY);

        this.logPath = logPath;
        this.logFileType = logFileType;
        this.baseName = baseName;
        this.key = key;

        // Opening here means stream is non-null from construction onward.
        this.stream = openStream();
    }

    // ---------------------------

    @Override
    public synchronized void append(final LogEvent event) {
        if (!isStarted()) {
            return;
        }

        byte[] content = getLayout().toByteArray(event);
        try {
            // Empty layout output is skipped, so no write reaches the encrypting stream for it.
            if (content.length > 0) {
                stream.write(content);
            }
        } catch (IOException e) {
            error("Error appending event.", event, e);
        }
    }

    @Override
    public synchronized void start() {
        if (isStarted()) {
            return;
        }

        LOGGER.debug("Starting '{}' appender...", getName());
        super.start();
    }

    @Override
    public synchronized void stop() {
        if (isStopped()) {
            return;
        }

        LOGGER.debug("Stopping '{}' appender...", getName());
        try {
            // A failed close is only logged, and super.stop() still runs, so the appender always
            // ends up stopped.
            stream.close();
        } catch (IOException e) {
            LOGGER.catching(e);
        }
        super.stop();
    }

    public synchronized void flush() {
        try {
            // append never flushes by itself, so callers use this to push written bytes down to
            // the file.
            if (stream != null) stream.flush();
        } catch (IOException e) {
            LOGGER.catching(e);
        }
    }

    public synchronized void rollover() {
        if (stream == null) return;

        LOGGER.debug("Starting a rollover...");

        // Delete logs older than a week.
        try {
            // A failed purge is only logged and does not prevent the new file from being opened.
            LogFiles.purgeLogs(logPath, logFileType, 7);
        } catch (IOException e) {
            LOGGER.catching(e);
        }

        // Cut existing file and open a new one.
        try {
            // The new stream is opened before the old one is closed, so if opening fails, the
            // appender keeps writing to the current file instead of being left with a closed
            // stream.
            OutputStream newStream = openStream();
            FileUtils.safelyClose(stream);
            stream = newStream;
        } catch (IOException e) {
            LOGGER.catching(e);
        }
    }

    private synchronized OutputStream openStream()
            throws IOException {
        // Each call creates a new file through LogFiles, and baseName is passed both to the file
        // creation and to the encrypting stream.
        Path logFile = LogFiles.createEncryptedLogFile(logPath, logFileType, baseName);
        LOGGER.debug("Creating a new output stream [logFile={}]...", logFile.toAbsolutePath());

        return new EncryptingOutputStream(new FileOutputStream(logFile.toFile()), key, baseName);
    }

}
