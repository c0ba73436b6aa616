/*
 * Holds the enum shared by the login dialogs for the check that the login server can be reached
 * over the internet. Each state keeps a message key, from which both its message and its tooltip
 * are looked up. Its icon is taken from the look and feel's option-pane icons, so only FAILURE
 * shows a warning icon.
 */
package obtator.jclient;

import javax.swing.Icon;
import javax.swing.UIManager;

import obtator.ji18n.Messages;

/**
 * Parts shared by the login dialogs.
 */
public abstract class AbstractLoginDialog {

    /**
     * The states of the check that the login server can be reached over the internet.
     */
    public enum WanMessage {
        CHECKING("Wan_checking", "OptionPane.informationIcon"),
        SUCCESS("Wan_success", "OptionPane.informationIcon"),
        FAILURE("Wan_failure", "OptionPane.warningIcon");

        private final String key;
        private final String iconKey;

        WanMessage(String key, String iconKey) {
            this.key = key;
            this.iconKey = iconKey;
        }

        public String message() {
            return Messages.get(key);
        }

        public String tooltip() {
            // The tooltip key is the message key plus "_tip", e.g. "Wan_checking_tip" for
            // CHECKING.
            return Messages.get(key + "_tip");
        }

        public Icon icon() {
            return UIManager.getIcon(iconKey);
        }
    }
}
