/*
 * With a single constant, on() is true for every non-null value.
 */
package obtator.jconnection;

/**
 * Whether logins use the hot-backup timing (socket delay, retry delay).
 */
public enum HotBackupStrategy {
    ON;

    public boolean on() {
        return this == ON;
    }
}
