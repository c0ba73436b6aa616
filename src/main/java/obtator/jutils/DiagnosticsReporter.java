/*
 * Collects one-line summaries of logged events in a bounded queue through log, and on report
 * builds a text report from the throwable and that queue. The queue is shared between threads and
 * guarded by synchronizing on it. The enabled and debug flags are volatile, so changes are seen at
 * once.
 */
package obtator.jutils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;

import obtator.jsetting.JtsSettings;

/**
 * The program's diagnostics sink: keeps the last logged problems and writes a report file
 * (message, stack trace, recent problems) beside Jts.ini under "diagnostics". The launcher has
 * no report window, so showUi changes nothing; the report's place is logged.
 */
public class DiagnosticsReporter implements IDiagnostics {
    private static final Logger LOG = LogManager.getLogger(DiagnosticsReporter.class);
    /**
     * The cap on remembered lines: at 50, the oldest line is dropped before a new one is added.
     */
    private static final int MAX_EVENTS = 50;

    private final Deque<String> recentEvents = new ArrayDeque<>();
    private volatile boolean enabled = true;
    private volatile boolean debug;

    @Override
    public void report(Throwable e, boolean showUi) {
        // A throwable with no message puts the word null in the report header.
        reportWithMessage(e, e.getMessage(), showUi);
    }

    @Override
    public void reportWithMessage(Throwable e, String message, boolean showUi) {
        // While disabled, nothing is written; log still records lines regardless.
        if (!enabled) {
            return;
        }
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("Diagnostics report: " + message);
        out.println("Created: " + ServerTimeCalendar.getDateTimeString());
        e.printStackTrace(out);
        out.println("Recent problems:");
        synchronized (recentEvents) {
            recentEvents.forEach(out::println);
        }
        out.flush();
        // getAbsoluteFile comes first, so a bare name such as Jts.ini gets the working directory
        // as its parent instead of null.
        File dir = new File(new File(JtsSettings.getIniPath()).getAbsoluteFile().getParentFile(), "diagnostics");
        // Names sort by creation time, down to the millisecond.
        File file = new File(dir, "report-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".txt");
        try {
            Files.createDirectories(dir.toPath());
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            LOG.info("Diagnostics report written to {}", file);
        } catch (IOException x) {
            LOG.warn("Cannot write diagnostics report {}: {}", file, x.toString());
        }
    }

    @Override
    public void reset() {
        synchronized (recentEvents) {
            recentEvents.clear();
        }
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isTracing() {
        return debug;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void log(boolean showUi, LogEvent event, Throwable exception) {
        // Example line: WARN app.Net - timeout : java.io.IOException: reset.
        String line = event.getLevel() + " " + event.getLoggerName() + " - "
                + event.getMessage().getFormattedMessage() + (exception != null ? " : " + exception : "");
        synchronized (recentEvents) {
            if (recentEvents.size() == MAX_EVENTS) {
                recentEvents.removeFirst();
            }
            recentEvents.addLast(line);
        }
    }
}
