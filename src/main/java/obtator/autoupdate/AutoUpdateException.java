/*
 * Checked base exception for update failures, carrying only a message.
 */
package obtator.autoupdate;

public class AutoUpdateException extends Exception {

    public AutoUpdateException(String message) {
        super(message);
    }
}
