package obtator.trader.common.document;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.IntegerDigitsDecimalFormat;
import obtator.jutils.PlaceholderTextField;
import obtator.jutils.ProgramUtils;

/**
 * Text field for numeric input backed by a {@link WriterFactory} document.
 */
public class NumericTextField extends PlaceholderTextField {
    private static final Logger LOG = LogManager.getLogger(NumericTextField.class);
    /**
     * The pattern always prints at least one decimal digit and drops trailing optional zeros. For
     * example, 5 shows as "5.0" and 1.25 shows as "1.25".
     */
    private static final DecimalFormat FORMAT = new IntegerDigitsDecimalFormat("0.0###############################");

    static final Color INVALID_COLOR = new Color(253, 221, 221);
    /**
     * Registered in the document constructor. addChangeListener replaces it.
     */
    private final ValueChangeListener listener = new NumericChangeListener(this);

    /**
     * Factory method for creating a {@link NumericTextField}.
     */
    public static NumericTextField create(int maxLength, boolean decimals) {
        // create sizes the columns from the handle's max length. createNullable gives the handle
        // only the decimals flag and passes maxLength as the column count.
        return new NumericTextField(new IoHandle(maxLength, decimals));
    }

    /**
     * Factory method for creating a {@link NumericTextField} with the given number of columns.
     */
    public static NumericTextField createNullable(int maxLength, boolean decimals) {
        return new NumericTextField(new IoHandle(decimals), maxLength);
    }

    /**
     * The constructors without a document keep the default document. Then getColumnWidth falls
     * back to WriterFactory.DEFAULT_CHAR and addChangeListener does nothing.
     */
    protected NumericTextField() {
    }

    public NumericTextField(int columns) {
        super(columns);
    }

    /**
     * Creates a NumericTextField associated with the given document,
     * using the document's maximum length as the number of columns.
     *
     * @param document The document for the text field.
     */
    public NumericTextField(WriterFactory document) {
        this(document, document.getMaxLength());
    }

    /**
     * Creates a NumericTextField associated with the given document
     * and having the specified number of columns.
     *
     * @param document The document for the text field.
     * @param columns  The number of columns in this text field.
     */
    public NumericTextField(WriterFactory document, int columns) {
        setDocument(document);
        setColumns(columns);
        // The listener is attached to the document passed in here. Replacing the document later
        // leaves it on the old one.
        document.addChangeListener(listener);
        document.setStrict(true);
    }

    public void addChangeListener(ValueChangeListener listener) {
        // Only this field's default listener is removed, so a second call adds a further listener
        // without removing the first.
        if (getDocument() instanceof WriterFactory) {
            ((WriterFactory) getDocument()).removeChangeListener(this.listener);
            ((WriterFactory) getDocument()).addChangeListener(listener);
        }
    }

    @Override
    protected int getColumnWidth() {
        // A column is as wide as the document's width character. For example, 10 columns at 7
        // pixels per character gives 70 pixels.
        FontMetrics metrics = this.getFontMetrics(getFont());
        return metrics.charWidth((getDocument() instanceof WriterFactory) ? ((WriterFactory) getDocument()).getWidthChar() : WriterFactory.DEFAULT_CHAR);
    }

    /**
     * Retrieves whether it is blank.
     *
     * @return {@code true} if text field is blank otherwise {@code false}.
     */
    public boolean isBlank() {
        return ProgramUtils.isBlank(getText());
    }

    /**
     * Returns double value currently in the field.
     *
     * @return <code>Double.MAX_VALUE</code> if the text is not numeric,
     * otherwise the parsed value.
     */
    public double getDoubleOrMax() {
        // Double.MAX_VALUE is the "no value" marker, matching setDoubleValue, which clears the
        // field for it.
        return ProgramUtils.isNumeric(getText()) ? Double.parseDouble(getText()) : Double.MAX_VALUE;
    }

    /**
     * Returns double value currently in the field.
     *
     * @return <code>0.0</code> if the text is not numeric,
     * otherwise the parsed value.
     */
    public double getDoubleOrZero() {
        // Blank or non-numeric text reads as 0.0, so here an empty field cannot be told apart from
        // an entered zero.
        return ProgramUtils.isNumeric(getText()) ? Double.parseDouble(getText()) : 0.0;
    }

    /**
     * Returns integer value currently in the field.
     *
     * @return <code>Integer.MAX_VALUE</code> if the text is not numeric or cannot be parsed,
     * otherwise the parsed integer value.
     */
    public int getIntValue() {
        int d = Integer.MAX_VALUE;

        try {
            if (ProgramUtils.isNumeric(getText())) {
                d = IntegerDigitsDecimalFormat.createIntegerInstance().parse(getText()).intValue();
            }
        } catch (ParseException e) {
            // After the failure is logged, Integer.MAX_VALUE is returned. That is the same marker
            // setIntValue treats as empty.
            LOG.info("Error - {}", String.valueOf(e));
        }
        return d;
    }

    /**
     * Sets the field to the specified value; <code>Integer.MAX_VALUE</code> clears the field.
     *
     * @param value the integer value
     */
    public void setIntValue(int value) {
        // Null text empties the field, so Integer.MAX_VALUE round-trips through getIntValue.
        super.setText(value == Integer.MAX_VALUE ? null : String.valueOf(value));
    }

    /**
     * Sets the field to the specified value; <code>Long.MAX_VALUE</code> clears the field.
     *
     * @param value the long value
     */
    public void setLongValue(long value) {
        super.setText(value == Long.MAX_VALUE ? null : String.valueOf(value));
    }

    /**
     * Sets the field to the specified value; <code>Double.MAX_VALUE</code> clears the field.
     *
     * @param value the double value
     */
    public void setDoubleValue(double value) {
        // The pattern has no exponent, so 1.0E7 is shown as "10000000.0" rather than in scientific
        // notation.
        super.setText((value == Double.MAX_VALUE) ? null : FORMAT.format(value));
    }

    /**
     * Clicks the button that receives the focus when it is in the same {@link FieldGroup}
     * as the field or, if the field is in no group, in the same window.
     *
     * @param field The JTextField that lost the focus.
     * @param event The focus event.
     * @return true if the button was clicked.
     */
    public static boolean clickOnFocusLost(JTextField field, FocusEvent event) {
        // Only buttons are clicked. Check boxes are excluded so that leaving a field never toggles
        // one.
        if (event.getOppositeComponent() instanceof AbstractButton) {
            if (event.getOppositeComponent() instanceof JCheckBox) {
                return false;
            }

            // a field without a parent never clicks
            Component parent = field.getParent();
            if (parent == null) {
                return false;
            }

            // buttons that are field containers are not clicked
            if (event.getOppositeComponent() instanceof FieldContainer) {
                return false;
            }

            // get the button next focused component
            AbstractButton nextButton = (AbstractButton) event.getOppositeComponent();

            // the button must share the field's group or, without a group, its window
            FieldGroup fieldGroup1 = (FieldGroup) SwingUtilities.getAncestorOfClass(FieldGroup.class, event.getComponent());
            // A grouped field needs the button in the same FieldGroup instance. An ungrouped field
            // needs only a shared window, even if the button itself sits in a group.
            boolean isSameForm = false;

            if (fieldGroup1 != null) {
                FieldGroup fieldGroup2 = (FieldGroup) SwingUtilities.getAncestorOfClass(FieldGroup.class, nextButton);

                isSameForm = fieldGroup2 == fieldGroup1;
            } else {
                boolean isSameWindow = false;

                final Window window = SwingUtilities.getWindowAncestor(field);
                final Window window1 = SwingUtilities.getWindowAncestor(nextButton);

                // A field outside any window never clicks, even when the button's window is also
                // null.
                if (window != null) {
                    isSameWindow = window == window1;
                }

                if (isSameWindow) {
                    isSameForm = true;
                }
            }

            if (isSameForm) {
                // Fires the button's action as focus moves to it. Returning true tells the caller
                // the click happened.
                nextButton.doClick();
                return true;
            }
        }
        return false;
    }
}
