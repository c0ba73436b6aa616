/*
 * Paints a square checkbox glyph for an AbstractButton, taking its colours from the current
 * secondary palette in ThemeManager. paintIcon fills and outlines the box according to the button
 * model, then hands the tick to paintCheck, which subclasses can reshape through the protected
 * colour and stroke hooks. The icon is square, with a side equal to the box size plus padding on
 * both edges. paintIcon restores the colour, stroke and translation of the Graphics it was given.
 */
package obtator.jtscomponents.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

import obtator.Dimens;

/**
 * A scalable checkbox icon
 */
public class CheckIcon implements Icon {
    private static final int DEFAULT_SIZE = 8;
    private static final int DEFAULT_PADDING = 4;
    private static final float DEFAULT_STROKE_WIDTH = 1.5f;

    private final int size;
    private final int padding;

    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    private BasicStroke stroke = new BasicStroke(DEFAULT_STROKE_WIDTH);

    /**
     * The 8-pixel box and 4-pixel padding go through Dimens.scale before the clamping in the other
     * constructor.
     */
    public CheckIcon() {
        this(Dimens.scale(DEFAULT_SIZE), Dimens.scale(DEFAULT_PADDING));
    }

    /**
     * Clamps size to at least 2 and padding to at least 1, so a zero or negative argument still
     * gives a drawable box. For example, (0, 0) yields an icon side of 2 + 2*1 = 4.
     */
    protected CheckIcon(int size, int padding) {
        this.size = Math.max(size, 2);
        this.padding = Math.max(padding, 1);
    }

    /**
     * Side of the whole icon; with unscaled defaults this is 8 + 2*4 = 16. It calls getPadding, so
     * a subclass that overrides the padding also changes the size.
     */
    protected int getIconSize() {
        return size + (2 * getPadding());
    }

    protected int getPadding() {
        return padding;
    }

    @Override
    public int getIconHeight() {
        return getIconSize();
    }

    /**
     * Width mirrors height, which keeps the icon square.
     */
    @Override
    public int getIconWidth() {
        return getIconHeight();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The cast is unconditional, so painting on a component that is not an AbstractButton
        // throws ClassCastException.
        AbstractButton target = (AbstractButton) c;
        ButtonModel model = target.getModel();

        Pallet pallet = ThemeManager.currentSecondaryPallet();

        boolean enabled = model.isEnabled();
        boolean isPressed = model.isPressed();

        final Color bgColor = backgroundColorFor(model, pallet, enabled);
        // A pressed button gets a dark grey border whether or not it is enabled; otherwise the
        // palette outline is used.
        Color borderColor = isPressed ? Color.DARK_GRAY : pallet.outline();

        int pad = getPadding();
        int iconSize = getIconSize();
        // Removing the padding recovers the box side, e.g. 16 - 2*4 = 8 with the defaults.
        int width = iconSize - 2 * pad;
        int height = width;

        // Moves the origin to the box corner so all drawing below uses box-local coordinates; the
        // inverse translate at the end must match this exactly.
        g.translate(x + pad, y + pad);
        Color oldColor = g.getColor();
        Stroke oldStroke = g2d.getStroke();

        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);
        g.setColor(borderColor);
        // drawRect covers width + 1 pixels, hence the -1 to keep the outline on the filled area.
        g.drawRect(0, 0, width - 1, height - 1);

        if (model.isSelected()) {
            paintCheck(g, width, pad, pallet, enabled, isPressed);
        }

        // Antialiasing is set back to the default hint, not to whatever hint was active before the
        // call.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        g2d.setStroke(oldStroke);
        g.setColor(oldColor);
        g.translate(-x - pad, -y - pad);
    }

    protected Color fillColor(Pallet pallet, boolean enabled) {
        return enabled ? pallet.editBackground() : pallet.editDisabledBackground();
    }

    protected Color borderColor(Pallet pallet, boolean isEnabled) {
        return isEnabled ? pallet.editForeground() : pallet.editDisabledForeground();
    }

    protected Color backgroundColorFor(ButtonModel model, Pallet pallet, boolean isEnabled) {
        return (model.isPressed()) ? Color.LIGHT_GRAY : fillColor(pallet, isEnabled);
    }

    protected void paintCheck(Graphics g, int size, int padding, Pallet pallet, boolean isEnabled, boolean ignoredIsPressed) {
        Color checkColor = borderColor(pallet, isEnabled);
        Graphics2D g2d = (Graphics2D) g;
        // The stroke is rebuilt only when the width changes, so repeated paints reuse one
        // BasicStroke held in mutable instance state shared across paints.
        float width1 = strokeWidthFor(padding);

        if (strokeWidth != width1) {
            strokeWidth = width1;
            stroke = new BasicStroke(width1);
        }
        g2d.setStroke(stroke);
        g.setColor(checkColor);
        // Shifts the tick 1 right and 3 up. With size 8, the strokes before the shift run from (1,
        // 6) to (2, 8) and from (2, 8) to (6, 2).
        g.translate(1, -3);
        g.drawLine(1, 2 * size / 3 + 1, size / 3, size);
        g.drawLine(size / 3, size, size - 2, 2);
        g.translate(-1, 3);
    }

    /**
     * This version ignores the padding and returns 1.5, which matches the initial stroke, so
     * paintCheck never builds a new BasicStroke unless a subclass changes this.
     */
    protected float strokeWidthFor(int ignoredPadding) {
        return 1.5f;
    }
}
