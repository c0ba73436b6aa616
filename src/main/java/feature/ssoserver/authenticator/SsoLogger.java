/*
 * Writes SSO inbound and outbound lines to a per-tag log file, to the log4j logger, or to both.
 * logIn and logOut route through log, which checks the SSO-log setting and the value from
 * SsoAuthenticator.getContext, then builds a prefixed, timestamped line with buildLine. When file
 * logging is on, the line goes to the file with a one-time header. If the context is null it stops
 * there; otherwise the line also goes to logBytes. The two header flags and the interned path
 * locks are static and shared by all threads.
 */
package feature.ssoserver.authenticator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.service.BaseLogWriter;
import obtator.jsetting.LogonSettings;
import obtator.jutils.FileAccessor;
import obtator.jutils.ServerTimeCalendar;

// Handles SSO request/response logging
class SsoLogger
{
    private static final Logger logger = LogManager.getLogger(SsoLogger.class);

    static final String inTag = "sso_in";
    static final String outTag = "sso_out";

    /**
     * One flag per tag, so each file gets its header once per JVM; compareAndSet in writeHeader
     * keeps that true across threads.
     */
    private static final AtomicBoolean inHeaderWritten =
        new AtomicBoolean(false);
    private static final AtomicBoolean outHeaderWritten =
        new AtomicBoolean(false);

    /**
     * Computed once at class load from the instance name, so a later change of that name does not
     * reach these lines.
     */
    private static final byte[] linePrefix =
        ("sso| " + LogonSettings.getSettings().getInstanceName() + ": ").getBytes();

    static boolean isEnabled()
    {
        return LogonSettings.getSettings().isSsoLogEnabled();
    }

    static void logIn(String msg)
    {
        log(inTag, BaseLogWriter.ssoInPath, null, msg, false);
    }

    static void logOut(String msg)
    {
        log(outTag, BaseLogWriter.ssoOutPath, null, msg, false);
    }

    /**
     * Logs when SSO logging is on, or when forceVerbose is set and the context is null. With a
     * null context a null path aborts, and the label becomes fallback; logIn and logOut pass a
     * null fallback, so their lines carry no label.
     */
    static void log(String tag, String path, String fallback,
                            String msg, boolean forceVerbose)
    {
        String json = SsoAuthenticator.getContext();
        boolean verbose = isEnabled();
        if (verbose || (json == null && forceVerbose)) {
            String ssoPath = path;
            if (json == null) {
                if (ssoPath == null) {
                    return;
                }
                ssoPath = fallback;
            }
            byte[] line = buildLine(ssoPath, msg);
            if (line == null) {
                return;
            }
            if (LogonSettings.getSettings().isFileLogEnabled()) {
                // The file is chosen by the original path, not by the fallback label.
                writeToFile(tag, path, line);
                if (json == null) {
                    return;
                }
            }
            logBytes(tag, line);
        }
    }

    private static byte[] buildLine(String sourceLabel, String msg)
    {
        String json = SsoAuthenticator.getContext();
        byte[] line = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(linePrefix);
            out.write(ServerTimeCalendar.getTimeWithMillis().getBytes());
            // 32 is the ASCII space between the timestamp and the rest of the line.
            out.write(32);
            // Label, message and separator are appended only with a null context; otherwise the
            // line holds just prefix, time and space.
            if (json == null) {
                if (sourceLabel != null) {
                    out.write(sourceLabel.getBytes());
                }
                out.write(msg.getBytes());
                out.write(FileAccessor.getInstance().getLineSeparator().getBytes());
                out.flush();
            }
            line = out.toByteArray();
        } catch (Throwable e) {
            logger.error("Error: couldn't write to stream", e);
        }
        return line;
    }

    private static void writeToFile(String tag, String path, byte[] line)
    {
        // Interning gives one lock object per distinct path string, so concurrent writers to the
        // same file cannot interleave their lines.
        synchronized (path.intern()) {
            try {
                OutputStream os = FileAccessor.getInstance().openOutputStream(
                    tag, path);
                writeHeader(tag, os);
                os.write(line);
                os.flush();
            } catch (IOException e) {
                logger.error("Error: couldn't write log file", e);
                FileAccessor.getInstance().release(tag);
            }
        }
    }

    private static void writeHeader(String tag, OutputStream os)
    {
        String json = SsoAuthenticator.getContext();

        // Any tag other than sso_in uses the out flag.
        AtomicBoolean headerWritten = "sso_in".equals(tag)
            ? inHeaderWritten
            : outHeaderWritten;

        // With a non-null context the flag stays unset, so a header can still be written on a
        // later call.
        if ((json == null) && headerWritten.compareAndSet(false, true)) {
            try {
                os.write(ServerTimeCalendar.getDateTimeString().getBytes());
                os.write(32);
                os.write(FileAccessor.getInstance().getLineSeparator().getBytes());
                os.write(FileAccessor.getInstance().getLineSeparator().getBytes());
            } catch (IOException e) {
                logger.error("Error: couldn't write header to log file", e);
                FileAccessor.getInstance().release(tag);
            }
        }
    }

    private static void logBytes(String tag, byte[] line)
    {
        String json = SsoAuthenticator.getContext();
        String fmt = "sso_in";
        if (json == null) {
            // For example tag sso_in gives "ssoIn: " and sso_out gives "ssoOut: ".
            fmt = fmt.equals(tag) ? "ssoIn: " : "ssoOut: ";
        }

        String msg = fmt + new String(line);
        logger.info(msg);
    }
}
