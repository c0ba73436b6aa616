/*
 * Draws a focus outline around a check box's icon and reports where that outline should be placed.
 * The outline uses the UI colour "ModernSystemblue" adjusted by OPACITY_60, sized from the icon
 * returned by the owning LauncherCheckBoxUI. The origin sits at the border's left and top insets,
 * moved down so that a CheckIcon is centred vertically in the space the insets leave.
 */
package obtator.jtscomponents.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.jtscomponents.effect.BasePainter;
import obtator.jtscomponents.plaf.modern.ModernColorAdjustment;

/**
 * Paint focus effect to focused checkboxes.
 */
class CheckBoxFocusEffect extends BasePainter {

    final LauncherCheckBoxUI ui;

    CheckBoxFocusEffect(LauncherCheckBoxUI ui) {
        super();
        this.ui = ui;
    }

    @Override
    public void paintEffect(Graphics g, Component c) {

        Graphics2D g2 = (Graphics2D) g;

        // A 3-pixel stroke is centred on the rectangle's path, so the outline spreads about a
        // pixel and a half to each side of the icon's edges.
        g2.setStroke(new BasicStroke(3));
        ModernColorAdjustment opacity = ModernColorAdjustment.OPACITY_60;
        Color baseColor = UIManager.getColor("ModernSystemblue");
        Color twsColor = ModernColorAdjustment.adjustColor(baseColor, opacity);
        g2.setColor(twsColor);

        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        Icon icon = ui.getDefaultIcon();
        int height = icon.getIconHeight();
        int width = icon.getIconWidth();
        // drawRect covers width + 1 by height + 1 pixels, so the outline reaches one pixel past
        // the icon on the right and bottom.
        g2.drawRect(0, 0, width, height);
    }

    @Override
    public Point getIconOrigin(Component c) {
        // Components that are not check boxes, and check boxes without a border, fall back to the
        // inherited defaultOrigin.
        if (!(c instanceof JCheckBox)) {
            return defaultOrigin;
        }

        Border b = ((JCheckBox) c).getBorder();
        if (b == null) {
            return defaultOrigin;
        }

        Border border = ((JCheckBox) c).getBorder();
        Insets insets = border.getBorderInsets(c);
        int y = 0;

        int cHeight = c.getHeight();

        // center the check icon vertically inside the border
        if (ui.getDefaultIcon() instanceof CheckIcon) {
            int icHeight = ui.getDefaultIcon().getIconHeight();
            int borderHeight = insets.top + insets.bottom;
            // For example, a 24-pixel-high box with top and bottom insets of 2 and a 16-pixel icon
            // gives y = (24 - 16 - 4) / 2 = 2, so the origin's y is 2 + 2 = 4. Other icon types
            // keep y at 0.
            y = (cHeight - icHeight - borderHeight) / 2;
        }

        return new Point(insets.left, insets.top + y);
    }

}
