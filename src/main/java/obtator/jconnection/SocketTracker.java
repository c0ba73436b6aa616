/*
 * Keeps the latest bytes read from a socket and, on request, logs when the last read happened and
 * the first FIX sending time found in those bytes. accept fills a 1024-byte ring that drops its
 * oldest byte when full. reportIfStale drains and parses that ring. Both methods lock the tracker,
 * so a report never sees half of a read.
 */
package obtator.jconnection;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.input.buffer.CircularByteBuffer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jfix.FixConstants;

/**
 * Keeps the most recent bytes read from a socket and logs the last FIX sending time found in them.
 */
public class SocketTracker implements Tracker {

    private static final Logger LOG = LogManager.getLogger(SocketTracker.class);

    // SOH followed by FIX tag 52 (SendingTime)
    private static final String beginTag = new String(new byte[]{1, 53, 50, 61}, StandardCharsets.ISO_8859_1);
    // minimum number of buffered bytes that can hold a complete sending time field
    private static final int beginTagLength = "|52=20240314-18:03:25".length();
    /**
     * Shared by all trackers, so the stack trace in reportIfStale is logged at most once per name.
     */
    private static final Set<String> trackedNames = ConcurrentHashMap.newKeySet();

    private final CircularByteBuffer buffer = new CircularByteBuffer(1024);
    /**
     * Set on every accept, even when tracking is disabled; it stays 0 until the first read, so an
     * earlier report shows the epoch.
     */
    private volatile long lastReadTime;
    private final String trackerName;
    private final boolean reportOnly;

    private final boolean enabled;

    public SocketTracker(
        final String trackerName,
        final boolean reportOnly,
        final boolean enabled) {

        this.trackerName = trackerName;
        this.reportOnly = reportOnly;
        this.enabled = enabled;
    }

    @Override
    public synchronized void accept(final byte[] buf, final int numRead) {

        final boolean altPath = ShutdownAction.useAlternatePath();

        // timestamp of this read
        this.lastReadTime = System.currentTimeMillis();

        // When the alternate path is set, the enabled flag is not checked.
        if(altPath ? false : !enabled)
            return;

        for(int i = altPath ? (enabled ? 1 : 0) : 0; i < numRead; ++i) {

            // drop the oldest byte when the buffer is full
            if(altPath ? false : !this.buffer.hasSpace())
                this.buffer.read();

            this.buffer.add(buf[i]);

            if(altPath)
                break;
        }
    }

    @Override
    public synchronized void reportIfStale() {

        final boolean primaryPath = ShutdownAction.usePrimaryPath();

        final LocalDateTime lastReadDateTime =
            Instant.ofEpochMilli(lastReadTime)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();

        String fixTimestamp = "";

        final int numBytes = this.buffer.getCurrentNumberOfBytes();

        // Off the primary path, no info line is written, and a stack trace is logged only if bytes
        // are buffered.
        if(!primaryPath) {

            if(numBytes != 0)
                LOG.catching(new Exception());

            return;
        }

        // Fewer than 21 buffered bytes cannot hold the tag and a full value, so the sending time
        // stays empty.
        if(numBytes >= beginTagLength) {

            final byte[] buf = new byte[numBytes];

            // Reading removes the bytes, so the next report sees only bytes accepted after this
            // one.
            this.buffer.read(buf, 0, numBytes);

            final String lastRead = new String(buf, StandardCharsets.ISO_8859_1);

            // indexOf finds the first tag in the window; if no SOH follows it, the value stays
            // empty.
            final int beginTagIndex = lastRead.indexOf(beginTag);

            if(beginTagIndex != -1) {

                final int beginValueIndex = beginTagIndex + beginTag.length();

                final int endValueIndex = lastRead.indexOf(FixConstants.SOH, beginValueIndex);

                if(endValueIndex != -1 && endValueIndex <= numBytes) {

                    fixTimestamp = lastRead.substring(beginValueIndex, endValueIndex);
                }
            }
        }

        LOG.info("SocketTracker[name={},lastReadTimestamp={},lastReadDateTime={},lastFixSendTime={}].", trackerName, lastReadTime, lastReadDateTime, fixTimestamp);

        // Trackers that are not report-only stop after the info line.
        if(!this.reportOnly)
            return;

        // log the stack only once per tracker name
        if(!trackedNames.add(this.trackerName))
            return;

        // the exception captures the current stack trace
        LOG.catching(new Exception());
    }
}
