package obtator.jutils.logging.config;

import java.io.Serializable;
import java.net.SocketException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.spi.AbstractLogger;

import obtator.jutils.IDiagnostics;
import obtator.jutils.StringUtils;

/**
 * Forwards events at WARN or worse that carry a throwable to the diagnostics component. Events
 * logged through Logger.catching and known ignorable errors are skipped.
 */
public class DiagnosticsAppender
        extends AbstractAppender {

    public static final String SOCKET_CLOSED_MESSAGE    = "Connection closed by remote host";
    public static final String CONNECTION_RESET_MESSAGE = "Connection reset by peer";

    private static final String CHROMIUM_FAILURE_SUFFIX = ".ChromiumProcessStartupFailureException";
    private static final int MAJOR_VERSION_LIMIT = 13;

    private final IDiagnostics diagnostics;

    public DiagnosticsAppender(
            final String name,
            final Filter filter,
            final Layout<? extends Serializable> layout,
            final boolean ignoreExceptions,
            final IDiagnostics diagnostics
    ) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);

        this.diagnostics = diagnostics;
    }

    @Override
    public synchronized void append(final LogEvent event) {
        // Events that arrive before start or after stop are dropped without any report.
        if (!isStarted()) {
            return;
        }

        // Find a throwable first in the event.
        Throwable thrown = event.getThrown();
        // The event's own throwable wins; the message's throwable is used only when the event has
        // none.
        if (thrown == null) {
            thrown = event.getMessage().getThrowable();
        }

        // If error message does not have a throwable there is no need to process further.
        if (thrown == null) {
            return;
        }

        // Only FATAL to WARN events are processed except those with a CATCHING_MARKER.
        if (!isFatalToWarn(event)) {
            return;
        }
        // Logger.catching tags events with this marker, so they are never reported, even at ERROR
        // level.
        if (isCatchingMarker(event)) {
            return;
        }

        // Ignore any error from a blacklist.
        if (isIgnorableError(thrown)) {
            return;
        }

        // Else send it to the Diagnostics component.
        diagnostics.log(true, event, thrown);
        diagnostics.report(thrown, true);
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
        super.stop();
    }

    private boolean isFatalToWarn(final LogEvent event) {
        // Levels compare by their integer value, so FATAL, ERROR and WARN pass and INFO or finer
        // is dropped.
        return event.getLevel().isInRange(Level.FATAL, Level.WARN);
    }

    private boolean isCatchingMarker(final LogEvent event) {
        return AbstractLogger.CATCHING_MARKER.equals(event.getMarker());
    }

    private boolean isIgnorableError(Throwable e) {
        // Ignore socket close events occurred when the socket is closed during
        // an open or send operation leading to a SocketException.
        if (e instanceof SocketException) {
            final String exceptionMessage = e.getMessage();
            if (exceptionMessage != null) {
                // Substring match, so surrounding text is allowed, e.g. "Socket error: Connection
                // reset by peer". A SocketException with a null message falls through to
                // shouldIgnore.
                if (exceptionMessage.contains(SOCKET_CLOSED_MESSAGE) ||
                        exceptionMessage.contains(CONNECTION_RESET_MESSAGE)) {
                    return true;
                }
            }
        } else if (e != null && e.getClass().getName().endsWith(".ObjectClosedException")) {
            // A side of ignoring socket close issues is that the ObjectClosedException is also ignored.
            return true;
        }
        // Others.
        return shouldIgnore(e);
    }

    /**
     * All three conditions must hold. The version is parsed only when isEnabled() is true.
     */
    private boolean shouldIgnore(final Throwable e) {
        // Ignore Chromium startup failures on legacy versions.
        return StringUtils.isEnabled() &&
                isLegacyVersion(StringUtils.version) &&
                hasCauseWithClassSuffix(e, CHROMIUM_FAILURE_SUFFIX);
    }

    static boolean hasCauseWithClassSuffix(Throwable e, String suffix) {
        // Checks the throwable itself first, then each cause in turn.
        while (e != null) {
            if (e.getClass().getName().endsWith(suffix)) {
                return true;
            }
            e = e.getCause();
        }
        return false;
    }

    /**
     * Only the part before the first dot is parsed. "12.4" gives 12, which is legacy; "13" and
     * "13.0.1" are not. Strings like "", "abc" or ".5" are not numbers (a leading dot means the
     * whole string is parsed), so the result is false.
     */
    static boolean isLegacyVersion(String version) {
        try {
            int dotIndex = version.indexOf('.');
            String s = dotIndex > 0 ? version.substring(0, dotIndex) : version;
            int i = Integer.parseInt(s);
            return i < MAJOR_VERSION_LIMIT;
        } catch (NumberFormatException e) {
            // Unknown format, suppose it's not legacy.
            return false;
        }
    }

}
