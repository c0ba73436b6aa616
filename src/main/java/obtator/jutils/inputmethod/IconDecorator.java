/*
 * Updates the icons and tooltips of two labels, stored as client properties on a secondary field,
 * when the modified state of the watched input changes. In mode 0, modified input shows an
 * invalid-character icon with a localized tooltip, and unmodified input restores the icon from
 * UIManager and clears the tooltip. In other modes only the tooltip is cleared.
 */
package obtator.jutils.inputmethod;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import obtator.Dimens;
import obtator.ji18n.Messages;
import obtator.trader.common.KeyboardIcons;

class IconDecorator extends FieldDecorator {

    final JTextField secondaryField;
    final IconDecoratorStrategy factory;

    IconDecorator(IconDecoratorStrategy factory, JTextField field, JTextField secondaryField) {
        super(field);
        this.factory = factory;
        this.secondaryField = secondaryField;
    }

    /**
     * Updates the icons of the user name and password labels attached to the
     * secondary field according to the modification state.
     */
    @Override
    public void updateState(boolean inputModified) {
        // Icons are looked up from UIManager on every call, so a look-and-feel change takes effect
        // at the next update.
        applyIcon(secondaryField, USER_NAME_FIELD, inputModified, (Icon) UIManager.get("ModernLoginusernameIcon"));
        applyIcon(secondaryField, PASSWORD_FIELD, inputModified, (Icon) UIManager.get("ModernLoginpasswordIcon"));
    }

    private void applyIcon(JTextField field, String clientProperty, boolean inputModified, Icon icon) {
        int b = getMode();
        Object prop = field.getClientProperty(clientProperty);
        // In mode 0, a field with no label under this key is skipped.
        if (b == 0 && prop == null) {
            return;
        }
        JLabel label = (JLabel)prop;
        if (b == 0) {
            if (inputModified) {
                label.setIcon(KeyboardIcons.INVALID_CHARACTER.getIcon(Dimens.current()));
                label.setToolTipText(Messages.getString("Invalid_Character"));
                return;
            }
            label.setIcon(icon);
        }
        // Reached for unmodified input in mode 0, and always in other modes.
        label.setToolTipText(null);
    }
}
