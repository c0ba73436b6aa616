/*
 * Draws a thin rounded outline for push buttons using a fixed border color at 20 percent opacity.
 * The corner arc depends on the button size the border was created with. The border reports a
 * 1-pixel top inset and is not opaque. It saves and restores the antialiasing hint and color
 * around painting.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

/** Draws border for the push button. */
public class RoundedButtonBorder implements Border {
    private final static int roundedSize = 8;
    /**
     * Read once, when the class is initialized. Later UIManager changes to this key do not reach
     * existing or new borders.
     */
    private static final Color borderColor = UIManager.getColor("ModernButtonoutside.border");

    private final ModernUIUtils.ButtonSize buttonSize;

    public RoundedButtonBorder(ModernUIUtils.ButtonSize buttonSize) {
        this.buttonSize = buttonSize;
    }

    /** Call this to get rounded size param.
     * @param buttonSize the button size
     * @param component the component
     * @return rounded size param
     */
    public static int getRoundedArc(ModernUIUtils.ButtonSize buttonSize, Component component) {
        // Sizes with rounded sides use the scaled font size from ModernButtonUtils as the arc, so
        // the arc grows with the font. All other sizes use the fixed arc of 8.
        return buttonSize.isRoundedSide() ? ModernButtonUtils.getScaledFontSize(component, buttonSize) : roundedSize;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        Graphics2D g2d = (Graphics2D) g;
        Color oldColor = g2d.getColor();
        // The previous hint is kept and restored after drawing, so antialiasing does not leak into
        // later painting on the same Graphics.
        Object oldRenderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(c.isEnabled() ? ModernColorAdjustment.adjustColor(borderColor, ModernColorAdjustment.OPACITY_20) : ModernColorAdjustment.adjustColor(borderColor, ModernColorAdjustment.OPACITY_20));
        int arc = getRoundedArc(buttonSize, c);
        Dimension cornerArc = new Dimension(arc, arc);
        // The width and height are reduced by 2, which keeps the one-pixel outline inside the
        // component's bounds.
        g2d.drawRoundRect(x, 0, w - 2, h - 2, cornerArc.width, cornerArc.height);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
        g2d.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Only the top pixel is reserved. Button content is not inset on the left, bottom or
        // right.
        return new Insets(1, 0, 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
