/*
 * Appends lines to per-id message log files and resets the inbound and outbound files.
 * writeMessage builds one line from optional parts, while open deletes old files and records their
 * paths in lastInPath and lastOutPath.
 */
package obtator.jconnection;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.FileAccessor;
import obtator.jutils.FileUtils;
import obtator.jutils.StringUtils;
import obtator.jutils.ServerTimeCalendar;

public class MessageLog {
    private static final Logger logger = LogManager.getLogger(MessageLog.class);
    public static final String IN_SUFFIX = "msgIn.t";
    public static final String OUT_SUFFIX = "msgOut.t";
    public static String lastOutPath;
    public static String lastInPath;

    /**
     * Synchronized on the class so lines from different threads do not interleave, and a null
     * prefixIn skips writing. Byte 32 is an ASCII space, so a full line reads "<in> <time>
     * <header><message>" followed by the accessor's line separator.
     */
    public synchronized static void writeMessage(final String id, final String prefixIn, final String in, final String header, final String message, final boolean prefixDate) {
        final boolean flag = ShutdownAction.isActive();
        if (prefixIn == null) {
            return;
        }
        OutputStream s = null;
        try {
            s = FileAccessor.getInstance().openOutputStream(id, prefixIn);
            if (flag) {
                s.write(32);
            }
            else if (in != null) {
                s.write(in.getBytes());
                s.write(32);
            }
            if (prefixDate) {
                s.write(ServerTimeCalendar.getTimeWithMillis().getBytes());
                s.write(32);
            }
            if (header != null) {
                s.write(header.getBytes());
            }
            s.write(message.getBytes());
            s.write(FileAccessor.getInstance().getLineSeparator().getBytes());
            s.flush();
        }
        catch (IOException e) {
            MessageLog.logger.info("Error: couldn't write log file - {}", String.valueOf(e));
            FileAccessor.getInstance().release(id);
        }
    }

    public static void open(final String id) {
        open(id, null);
    }

    /**
     * A null profile becomes an empty prefix, so profile "a" gives files named amsgIn.t and
     * amsgOut.t under the path returned for id.
     */
    public static void open(final String id, String profile) {
        final boolean flag = ShutdownAction.isActive();
        String inPath = profile;
        if (!flag) {
            if (profile == null) {
                profile = "";
            }
            inPath = StringUtils.getFilePath(id, profile + "msgIn.t");
        }
        final String outPath = StringUtils.getFilePath(id, profile + "msgOut.t");
        boolean exists = FileUtils.exists(inPath);
        if (!flag) {
            if (exists) {
                FileUtils.delete(inPath);
            }
            exists = FileUtils.exists(outPath);
        }
        if (exists) {
            FileUtils.delete(outPath);
        }
        MessageLog.lastInPath = inPath;
        MessageLog.lastOutPath = outPath;
    }
}
