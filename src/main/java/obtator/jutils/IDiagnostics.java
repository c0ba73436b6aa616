/*
 * Contract for error reporting: throwables are reported with or without a message and optional UI,
 * and Log4j events can be passed in, along with switches for enabling, debug and tracing.
 */
package obtator.jutils;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.core.LogEvent;

public interface IDiagnostics extends DontObfuscate {

    void report(Throwable e, boolean showUi);
    void reportWithMessage(Throwable e, String message, boolean showUi);

    void reset();

    boolean isActive();

    void setEnabled(boolean enabled);

    boolean isTracing();

    void setDebug(boolean debug);

    void log(boolean showUi, LogEvent event, Throwable exception);
}
