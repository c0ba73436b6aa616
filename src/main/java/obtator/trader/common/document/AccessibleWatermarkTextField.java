package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * Accessible context that hides its text interface while the owner's document is empty.
 */
class AccessibleWatermarkTextField extends JTextField.AccessibleJTextField {
    final WatermarkTextField owner;

    AccessibleWatermarkTextField(WatermarkTextField owner) {
        owner.super();
        this.owner = owner;
    }

    /**
     * Exposes the accessible text only while the owner's document holds text.
     */
    @Override
    public AccessibleText getAccessibleText() {
        String text = null;
        // On a BadLocationException the text stays null. hasText treats null as empty, so no
        // accessible text is exposed.
        try {
            text = owner.getDocument().getText(0, owner.getDocument().getLength());
        } catch (BadLocationException e) {
            WatermarkTextField.LOG.error("Error - " + e);
        }
        return owner.hasText(text) ? this : null;
    }
}
