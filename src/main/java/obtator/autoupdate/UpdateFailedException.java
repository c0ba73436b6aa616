/*
 * AutoUpdateException subtype that checkForUpdate declares when an update check fails.
 */
package obtator.autoupdate;

public class UpdateFailedException extends AutoUpdateException {

    public UpdateFailedException(String message) {
        super(message);
    }
}
