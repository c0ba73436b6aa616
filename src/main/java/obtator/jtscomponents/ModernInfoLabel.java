/*
 * Shows an info icon taken from UIManager in a label whose preferred size is a fixed square. While
 * the mouse hovers, the label fills itself with a vertical gradient before the icon is drawn. The
 * static helpers reach into the shared ToolTipManager by reflection: one shows a tooltip at once,
 * one reports whether a tooltip is visible, and one hides it. The hide helper consults the
 * visibility check first, so it does nothing when the launch bridge is inactive.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.Dimens;
import obtator.iserver.LaunchBridge;
import obtator.jtscomponents.plaf.MnemonicTextPainter;

/**
 * A JLabel with an info icon and a gradient background on mouseover.
 */
public class ModernInfoLabel extends JLabel {
    private static final Logger logger = LogManager.getLogger(ModernInfoLabel.class);

    /** Base size for available icon DPI scalings. */
    private static final int iconSize = 10;

    /**
     * Registered as a mouse listener in the constructor; paintComponent asks it whether to draw
     * the hover background.
     */
    private final HoverClickListener hoverTracker = new HoverClickListener(this);

    private static Icon loadIcon(int size) {
        return (Icon) UIManager.get("ModerninfoIcon");
    }

    private Dimension cachedSize = null;

    public ModernInfoLabel() {
        // The icon has to be set by the super constructor before updateSize can measure it.
        super(loadIcon(iconSize));
        this.addMouseListener(hoverTracker);
        updateSize();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (font == null)
            return;
        /** DPI scaling. */
        if (getIcon() != null && Dimens.getScale() != 1.0F) {
            setIcon(loadIcon(Dimens.scale(iconSize)));
            updateSize();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // If no icon was ever measured, the normal JLabel size is used.
        return (cachedSize == null ? super.getPreferredSize() : cachedSize);
    }

    private void updateSize() {
        if (getIcon() == null)
            return;
        /** DPI scaling. */
        final int len = (getIcon().getIconHeight() + Dimens.scale(2));
        cachedSize = new Dimension(len, len);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (hoverTracker.isHovered()) {
            final Color lightest = UIManager.getColor("SmallToolBarButton.lightest");
            final Color darkest = UIManager.getColor("SmallToolBarButton.darkest");
            // If either colour is missing, the fill below uses whatever paint the graphics already
            // holds.
            if ((lightest != null) && (darkest != null)) {
                ((Graphics2D) g).setPaint(new GradientPaint(0f, 0f, lightest, 0f, getHeight(), darkest));
            }
            // The background is filled before super.paintComponent so the icon is drawn on top of
            // it.
            MnemonicTextPainter.fillRect(g, 0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }

    /** Forces tooltip to display immediately. */
    public static void showTooltipImmediately(MouseEvent e) {
        try {
            // Reads a private ToolTipManager field by name; any failure is logged and the call
            // returns without rethrowing.
            Field showImmediately = ToolTipManager.sharedInstance().getClass().getDeclaredField("showImmediately");
            showImmediately.setAccessible(true);
            showImmediately.set(ToolTipManager.sharedInstance(), Boolean.TRUE);
            // With the flag set, feeding the event to mouseMoved makes the manager show the tip
            // without its initial delay.
            ToolTipManager.sharedInstance().mouseMoved(e);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /** Hides visible tooltip. */
    public static void hideToolTip() {
        // No reflection is attempted unless a tip is reported as showing.
        if (!isTooltipShowing())
            return;
        try {
            Method hide = ToolTipManager.sharedInstance().getClass().getDeclaredMethod("hideTipWindow");
            hide.setAccessible(true);
            hide.invoke(ToolTipManager.sharedInstance());
        } catch (Exception e) {
            logger.info("TooltipUpdateKit.hideToolTip exception - {}", e.getMessage());
        }
    }

    /** Returns true if a tooltip is currently visible. */
    public static boolean isTooltipShowing() {
        boolean showing = false;
        // When the bridge is inactive, false is returned without touching the manager.
        if (LaunchBridge.getBridge().isInactive())
            return false;
        try {
            Field showingField = ToolTipManager.sharedInstance().getClass().getDeclaredField("tipShowing");
            showingField.setAccessible(true);
            // On any reflection failure, showing stays false.
            showing = showingField.getBoolean(ToolTipManager.sharedInstance());
        } catch (Exception e) {
            logger.info("updateTooltip exception - {}", String.valueOf(e));
        }
        return showing;
    }
}
