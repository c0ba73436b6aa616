/*
 * Recolors the field on each value change: red-style INVALID_COLOR marks bad text, and the
 * look-and-feel color restores good text.
 */
package obtator.trader.common.document;

import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

/**
 * Marks a numeric field whose text is not a number.
 */
class NumericChangeListener implements ValueChangeListener {

    private final NumericTextField field;

    NumericChangeListener(final NumericTextField field) {
        this.field = field;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // Blank text counts as valid, and any other text is valid only when its value is not
        // Double.MAX_VALUE.
        final boolean valid = field.isBlank() || field.getDoubleOrMax() != Double.MAX_VALUE;
        field.setBackground(valid ? UIManager.getColor("TextField.background") : NumericTextField.INVALID_COLOR);
    }
}
