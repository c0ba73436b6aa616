package obtator.trader.common.document;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.ArrowedComponent;
import obtator.jtscomponents.plaf.BaseArrowComponent;
import obtator.jtscomponents.plaf.LauncherTextFieldUI;
import jutils.IntegerDigitsDecimalFormat;
import obtator.jutils.ProgramUtils;
import obtator.trader.common.ComponentHelper;

/**
 * Validated text field whose arrow follows the numeric flag and whose refresh is handed to an
 * optional helper.
 */
public class LauncherTextField extends WatermarkTextField implements ArrowedComponent {
    private static final Logger LOG4 = LogManager.getLogger(LauncherTextField.class);
    private boolean numeric = false;
    private BaseArrowComponent uiHelper = null;
    /**
     * Registered with the document in the constructor and never removed, so a document replaced
     * later still notifies this field.
     */
    private final ValidationListener listener = new FieldValidationListener(this);

    public void setUiHelper(BaseArrowComponent uiHelper) {
        this.uiHelper = uiHelper;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    @Override
    public boolean hasArrow() {
        return numeric;
    }

    /**
     * Creates a LauncherTextField associated with the given ValidatedTextDocument,
     * using the document's maximum length as the number of columns.
     *
     * @param document The document for the text field.
     */
    public LauncherTextField(ValidatedTextDocument document) {
        this(document, document.getMaxLength());
    }

    /**
     * Creates a LauncherTextField associated with the given ValidatedTextDocument
     * and having the specified number of columns.
     *
     * @param document The document for the text field.
     * @param columns The number of columns in this text field.
     */
    public LauncherTextField(ValidatedTextDocument document, int columns) {
        this(document, columns, null);
    }

    /**
     * Creates a LauncherTextField associated with the given ValidatedTextDocument and having the specified number of columns.
     * The launcher style is applied only when a watermark is given.
     *
     * @param document The document for the text field.
     * @param columns The number of columns in this text field.
     * @param watermark The watermark, or {@code null}.
     */
    public LauncherTextField(ValidatedTextDocument document, int columns, String watermark) {
        // The superclass sets the watermark before the validated document replaces the default
        // one.
        super(watermark);
        setDocument(document);
        setColumns(columns);
        document.addValidationListener(listener);
        // Called after the listener is attached, so any notification from this initial check
        // reaches it.
        document.revalidate(true);
        // Without a watermark the field keeps its default UI, border and opacity.
        if (watermark != null) {
            applyStyle();
            setOpaque(false);
        }
    }

    public void applyStyle() {
        setUI(new LauncherTextFieldUI());
        setBorder(null);
        setForeground(UIManager.getColor("ModernTextField.foreground"));
        setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
    }

    public static LauncherTextField create(int limit, boolean uppercase) {
        // The watermark stays null, so the launcher style is not applied.
        return new LauncherTextField(new CharFilterDocument(limit, uppercase));
    }

    /**
     * Factory method for creating a {@code LauncherTextField} backed by a {@code DigitsDocument}, without watermark.
     *
     * @param limit amount of characters that can be entered.
     * @param uppercase flag passed to the document.
     * @return the new text field.
     */
    public static LauncherTextField createNullable(int limit, boolean uppercase) {
        // Unlike the other factories, this uses a DigitsDocument. With a null watermark the
        // default style is kept.
        final LauncherTextField component = new LauncherTextField(new DigitsDocument(limit, uppercase));
        component.setWatermark(null);
        return component;
    }

    /**
     * Returns integer value currently in the field.
     *
     * @return <code>Integer.MAX_VALUE</code> if the text is not numeric or cannot be parsed,
     * otherwise the parsed integer value.
     */
    public int getIntValue() {
        // On bad input or a ParseException the result stays Integer.MAX_VALUE, the marker
        // setIntValue treats as empty.
        int d = Integer.MAX_VALUE;
        try {
            if (ProgramUtils.isNumeric(getText())) {
                d = IntegerDigitsDecimalFormat.createIntegerInstance().parse(getText()).intValue();
            }
        } catch (ParseException e) {
            LOG4.error("Error - " + e);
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

    public static LauncherTextField createWithColumns(int maxLength, int columns, boolean uppercase, String watermark) {
        return new LauncherTextField(new CharFilterDocument(maxLength, uppercase), columns, watermark);
    }

    public static LauncherTextField createWithColumnsNoText(int maxLength, int columns, boolean uppercase) {
        // Same as createWithColumns with a null watermark, so the launcher style is not applied.
        return new LauncherTextField(new CharFilterDocument(maxLength, uppercase), columns, null);
    }

    /**
     * Factory method for creating new {@code LauncherTextField} with a limit of 0 and no uppercase.
     */
    public static LauncherTextField createDefault() {
        return new LauncherTextField(new CharFilterDocument(0, false));
    }

    private Color pickBackground(DocumentSource source) {
        return source.enabled() ? ComponentHelper.ERROR_BACKGROUND : UIManager.getColor((watermark != null) ? "LoginInput.background" : "TextField.background");
    }

    @Override
    public void refresh() {
        // Without a helper, refresh does nothing.
        if (uiHelper == null) {
            return;
        }
        uiHelper.refresh();
    }

    /**
     * Gives the field the error background while its document is required and empty.
     */
    private static class FieldValidationListener implements ValidationListener {
        private final LauncherTextField field;

        FieldValidationListener(LauncherTextField field) {
            this.field = field;
        }

        @Override
        public void validationChanged(DocumentSource source) {
            field.setBackground(field.pickBackground(source));
        }
    }
}
