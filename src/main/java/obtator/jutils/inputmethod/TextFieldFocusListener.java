/*
 * When focus is lost, sanitizes and trims the text of the owner's second field and writes it back.
 * In mode 0 an empty result also disables the field; any other result enables it.
 */
package obtator.jutils.inputmethod;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import obtator.jutils.StringUtils;

class TextFieldFocusListener extends FocusAdapter {
     final DualInputOptionPaneUI owner;

    TextFieldFocusListener(DualInputOptionPaneUI owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        int mode = FieldDecorator.getMode();
        // Text that is empty after trimming counts as empty in the mode 0 check below.
        String text = StringUtils.sanitize(owner.secondField.getText()).trim();
        if (mode == 0 && text.isEmpty()) {
            owner.secondField.setEnabled(false);
        } else {
            owner.secondField.setEnabled(true);
        }
        // The cleaned text is written back even when nothing changed, and this happens after the
        // enabled state has been set.
        owner.secondField.setText(text);
    }
}
