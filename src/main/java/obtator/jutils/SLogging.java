/*
 * Two throwable types used as message carriers: Warning, a checked exception with a silent flag,
 * and DiagnosticsReport, a bare Throwable.
 */
package obtator.jutils;

/**
 * Throwables that are logged rather than thrown: warnings and diagnostics reports.
 */
public class SLogging {

    /** A logged warning; a silent one is only passed on while the context is read-only. */
    public static class Warning extends Exception {
        /**
         * Fixed at construction. The one-argument constructor sets it to false.
         */
        private final boolean silent;

        public Warning(String message) {
            this(message, false);
        }

        public Warning(String message, boolean silent) {
            super(message);
            this.silent = silent;
        }

        public boolean isSilent() {
            return silent;
        }
    }

    /** A report handed to IDiagnostics. */
    public static class DiagnosticsReport extends Throwable {
        /**
         * Extends Throwable directly, so a catch (Exception) block does not catch it.
         */
        public DiagnosticsReport(String message) {
            super(message);
        }
    }
}
