package obtator.trader.common.document;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.accessibility.AccessibleContext;
import javax.swing.JPasswordField;
import javax.accessibility.AccessibleText;
import javax.swing.UIManager;

import obtator.jtscomponents.plaf.LauncherPasswordFieldUI;
import obtator.jutils.PasswordFields;
import obtator.trader.common.ComponentHelper;

/**
 * A JPasswordField that can paint a watermark.
 */

public class WatermarkPasswordField extends JPasswordField {
    /**
     * Null turns off watermark painting. The same value becomes the accessible name, so it also
     * serves as the field's label for assistive tools.
     */
    private String watermark;
    private int horizontalGap = 3;
    private int verticalGap = 2;

    /** Sets watermark for WatermarkPasswordField to the specified String.
     * The watermark is also used as the accessible name.
     */
    public void setWatermark(String watermark) {
        this.watermark = watermark;
        getAccessibleContext().setAccessibleName(watermark);
    }

    /**
     * Creates new WatermarkPasswordField.
     * It is created with the given character limit and the text empty and with
     * the given number of columns.
     *
     * @param limit Maximum amount of text in the character filter document.
     * @param columns The number of columns to use to calculate the preferred width.
     * @param uppercase Not used.
     * @param watermark The watermark used in the password field.
     */
    public WatermarkPasswordField(int limit, int columns, boolean uppercase, String watermark) {
        super(columns);
        // The bounded document replaces the default one, so limit caps how many characters can be
        // entered, while columns only drives the preferred width.
        setDocument(CharFilterDocument.createBounded(limit));
        setColumns(columns);
        // setWatermark goes through getAccessibleContext, which creates the watermark-aware
        // accessible context on first use.
        setWatermark(watermark);
        applyStyle();
        // Set after applyStyle, which installs a new UI delegate.
        setOpaque(false);
    }

    /**
     * Installs the launcher UI delegate and takes colors from UIManager keys. A key that is not
     * defined yields a null color.
     */
    public void applyStyle() {
        setUI(new LauncherPasswordFieldUI());
        setBorder(null);
        setForeground(UIManager.getColor("ModernTextField.foreground"));
        setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
        setBackground(UIManager.getColor("LoginInput.background"));
    }

    @Override
    public void paint(Graphics g) {
        // The watermark is drawn after normal painting, so it lies on top of the field's contents.
        super.paint(g);
        // The watermark appears only when one is set and PasswordFields.isNotEmpty is false for
        // this field.
        if (watermark != null && !PasswordFields.isNotEmpty(this)) {
            paintWatermark(g);
        }
    }

    private void paintWatermark(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        ComponentHelper.paintButtonText(g2D, this, watermark, true, horizontalGap, verticalGap, false, getWatermarkColor(), 0);
    }

    /**
     * Within paint this is reached only when isNotEmpty is false, so paint always gets the
     * watermark key color.
     */
    protected Color getWatermarkColor() {
        return PasswordFields.isNotEmpty(this) ? getForeground() : UIManager.getColor("ModernTextFieldWaterMark.foreground");
    }

    /**
     * Returns the <code>AccessibleContext</code> associated with
     * this field, creating it if necessary.
     */
    @Override
    public AccessibleContext getAccessibleContext() {
        // Created lazily so that the watermark-aware context replaces the default JPasswordField
        // one. setWatermark relies on it.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleWatermarkPasswordField(this);
        }
        return accessibleContext;
    }

    /**
     * Accessible context that hides its text interface unless PasswordFields.isNotEmpty holds for the
     * owner.
     */
    static class AccessibleWatermarkPasswordField extends JPasswordField.AccessibleJPasswordField {
        final WatermarkPasswordField owner;

        AccessibleWatermarkPasswordField(WatermarkPasswordField owner) {
            // The qualified super call makes the owner field the enclosing instance of the inner
            // accessible class.
            owner.super();
            this.owner = owner;
        }

        /**
         * Exposes the accessible text only when {@link PasswordFields#isNotEmpty} holds for the owner.
         */
        @Override
        public AccessibleText getAccessibleText() {
            return PasswordFields.isNotEmpty(owner) ? this : null;
        }
    }
}
