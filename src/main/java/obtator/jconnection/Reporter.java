/*
 * Single-method hook that writes one diagnostic report.
 */
package obtator.jconnection;

/**
 * Writes a diagnostic report of a connection.
 */
public interface Reporter {
    void report();
}
