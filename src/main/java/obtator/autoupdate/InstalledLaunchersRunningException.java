/*
 * Subtype of AutoUpdateException for running launchers that block an update, so callers can catch
 * that case on its own.
 */
package obtator.autoupdate;

/**
 * Other installed launchers are running, so no update can be applied.
 */
public class InstalledLaunchersRunningException extends AutoUpdateException {

    public InstalledLaunchersRunningException(String message) {
        super(message);
    }
}
