/*
 * A JTextField that paints its watermark text over itself whenever its document is empty, and uses
 * that watermark as the accessible name. paint draws the normal field first, then reads the full
 * document text and passes it to paintWatermark, which draws through
 * ComponentHelper.paintButtonText only when hasText finds no characters. The accessible context is
 * created lazily and reports no accessible text while the document is empty.
 */
package obtator.trader.common.document;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextField;
import javax.accessibility.AccessibleText;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.trader.common.ComponentHelper;

public class WatermarkTextField extends JTextField {
    static final Logger LOG = LogManager.getLogger(WatermarkTextField.class);

    /**
     * Watermark text.
     */
    protected String watermark;
    /**
     * Horizontal and vertical gaps passed to ComponentHelper.paintButtonText when the watermark is
     * drawn.
     */
    private int horizontalGap = 3;
    private int verticalGap = 2;

    /** Sets watermark for WatermarkTextField to the specified String.
     * The watermark is also used as the accessible name.
     */
    public void setWatermark(String watermark) {
        this.watermark = watermark;
        // Called from the constructor, so this also creates the AccessibleWatermarkTextField
        // through the lazy getAccessibleContext.
        getAccessibleContext().setAccessibleName(watermark);
    }

    public WatermarkTextField(String watermark) {
        super();
        setWatermark(watermark);
    }

    @Override
    public void paint(Graphics g) {
        // The field paints first so the watermark lands on top of it.
        super.paint(g);
        if (watermark != null) {
            try {
                String text = getDocument().getText(0, getDocument().getLength());
                paintWatermark(g, text);
            } catch (BadLocationException e) {
                // On a failed read the error is logged and no watermark is drawn for this paint.
                LOG.error("Error - " + e);
            }
        }
    }

    private void paintWatermark(Graphics g, String text) {
        if (shouldPaintWatermark(text)) {
            Graphics2D g2D = (Graphics2D) g;
            ComponentHelper.paintButtonText(g2D, this, watermark, true, horizontalGap, verticalGap, false, getWatermarkColor(), 0);
        }
    }

    private boolean shouldPaintWatermark(String text) {
        return !hasText(text);
    }

    final boolean hasText(String text) {
        int textLength = text == null ? 0 : text.length();
        // Null and an empty string both count as having no text.
        return textLength != 0;
    }

    protected Color getWatermarkColor() {
        // paint reaches this only when the document is empty, so it then returns the watermark
        // color key.
        return hasText(getText()) ? getForeground() : UIManager.getColor("ModernTextFieldWaterMark.foreground");
    }

    /**
     * Returns the <code>AccessibleContext</code> associated with
     * this field, creating it if necessary.
     */
    @Override
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleWatermarkTextField(this);
        }
        return accessibleContext;
    }

    static class AccessibleWatermarkTextField extends JTextField.AccessibleJTextField {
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
            try {
                text = owner.getDocument().getText(0, owner.getDocument().getLength());
            } catch (BadLocationException e) {
                WatermarkTextField.LOG.error("Error - " + e);
            }
            // Returning null while the document is empty hides the text interface.
            return owner.hasText(text) ? this : null;
        }
    }
}
