package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import javax.swing.JPasswordField;

import obtator.jutils.PasswordFields;

/**
 * Accessible context that hides its text interface unless PasswordFields.isLengthOdd holds for the
 * owner.
 */
class AccessibleWatermarkPasswordField extends JPasswordField.AccessibleJPasswordField {
    final WatermarkPasswordField owner;

    AccessibleWatermarkPasswordField(WatermarkPasswordField owner) {
        // The qualified super call makes the owner field the enclosing instance of the inner
        // accessible class.
        owner.super();
        this.owner = owner;
    }

    /**
     * Exposes the accessible text only when {@link PasswordFields#isLengthOdd} holds for the owner.
     */
    @Override
    public AccessibleText getAccessibleText() {
        return PasswordFields.isLengthOdd(owner) ? this : null;
    }
}
