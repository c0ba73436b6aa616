/*
 * Label UI that paints a vertical four-band gradient behind a label's text when the label's 3D
 * style is on, then draws any icon near the right edge. Subclasses supply five colors, and each
 * band blends from one color to the next: top, upper-mid, lower-mid, bottom, then shadow. The
 * static cachedStrings field is shared state. The text path and scaleWidth take their normal
 * branch only while it is null. paintGradientBars and paintBackground both derive their slice from
 * scaleWidth.
 */
package obtator.jtable.basic.ui3d;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

import obtator.jtable.basic.Ui3dComponent;
import obtator.jtscomponents.plaf.MnemonicTextPainter;
import obtator.jutils.StringUtils;

public abstract class GradientLabelUI extends BasicLabelUI {

    /**
     * During static initialization getCachedStrings still sees the field's default null, so the
     * field starts as null.
     */
    private static String[] cachedStrings = getCachedStrings() == null ? (null) : (new String[2]);

    protected abstract Color topColor(Color c);

    protected abstract Color upperMidColor(Color c);

    protected abstract Color lowerMidColor(Color c);

    protected abstract Color bottomColor(Color c);

    protected abstract Color shadowColor(Color c);

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    /**
     * With cachedStrings null, this paints the optional gradient, then the text, then the icon.
     * When cachedStrings is non-null, only the icon is drawn.
     */
    protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
        String[] strings = getCachedStrings();
        JLabel label = l;
        if (strings == null) {
            if (isGradientEnabled(l)) {
                Graphics2D g2 = (Graphics2D) g;
                Rectangle clip =
                        new Rectangle(l.getSize());
                // A proportion of 100 with the left slice selected makes scaleWidth return the
                // full width, so the four bands cover the whole label.
                paintGradientBars(clip, g2, 100.00, true, l.getBackground());
            }
            paintLabelText(label, g, s, textX, textY);
            label = l;
        }
        Icon icon = label.getIcon();
        if (icon != null) {
            paintLabelIcon(l, g, icon);
        }
    }

    /**
     * Text is drawn in the label's foreground color through MnemonicTextPainter, at the baseline
     * position the caller computed.
     */
    static void paintLabelText(JLabel label, Graphics g, String s, int i, int i1) {
        g.setColor(label.getForeground());
        MnemonicTextPainter.drawString(g, s, i, i1);
    }

    /**
     * The icon's right edge sits 3 pixels inside the label, and the icon is centred vertically.
     * For example, a 100x20 label with a 16x16 icon gives x = 100 - 16 - 3 = 81 and y = 10 - 8 =
     * 2.
     */
    private static void paintLabelIcon(JLabel label, Graphics g, Icon icon) {
        icon.paintIcon(label, g, label.getWidth() - icon.getIconWidth() - 3,
                       label.getHeight() / 2 - icon.getIconHeight() / 2);
    }

    /**
     * Converts a percentage into pixels of the clip width. Exactly 100 returns the width
     * unchanged. Otherwise the result is percent / 100 × width; for example, 25 on a 200-pixel
     * clip gives 0.25 × 200 = 50. With cachedStrings non-null, the result is instead lhsProportion
     * × 100.
     */
    private static double scaleWidth(final Rectangle clip, final double lhsProportion) {
        String[] strings = getCachedStrings();
        double proportion = lhsProportion;
        double percent = 100.0D;
        if (strings == null) {
            if (proportion == percent) {
                return clip.getWidth();
            }
            proportion = lhsProportion / 100.0D;
            percent = clip.getWidth();
        }
        return proportion * percent;
    }

    protected static boolean isGradientEnabled(JLabel label) {
        // Throws ClassCastException if the label is not a Ui3dComponent.
        return ((Ui3dComponent) label).is3dStyled();
    }

    /**
     * paintLeftSlice picks the side. When true, the bands start at clip.x and span the scaled
     * width. When false, they start after the scaled width and span the clip's full width. The
     * height is split into four equal bands, so a 20-pixel clip gives bands 5 pixels tall at y,
     * y+5, y+10 and y+15.
     */
    public void paintGradientBars(final Rectangle paintedClip,
                                  final Graphics2D g, double lhsProportion,
                                  final boolean paintLeftSlice,
                                  final Color clientColor) {
        String[] cachedStrings = getCachedStrings();
        double leftSliceWidth = paintLeftSlice ? (0.0D) : (scaleWidth(paintedClip, lhsProportion));
        double barWidth =
                paintLeftSlice ? (scaleWidth(paintedClip, lhsProportion)) : (paintedClip.getWidth());
        double barHeight = paintedClip.getHeight() / 4.0D;
        // Neighbouring bands share their boundary color: each band's end color is the next band's
        // start color, so the gradient has no visible seams.
        fillGradientRect(g, topColor(clientColor), upperMidColor(clientColor),
                         new Rectangle2D.Double(paintedClip.x + leftSliceWidth,
                                               paintedClip.y, barWidth, barHeight));
        fillGradientRect(g, upperMidColor(clientColor), lowerMidColor(clientColor),
                new Rectangle2D.Double(paintedClip.x + leftSliceWidth,
                        paintedClip.y + barHeight, barWidth, barHeight));
        fillGradientRect(g, lowerMidColor(clientColor),
                         bottomColor(clientColor),
                         new Rectangle2D.Double(paintedClip.x + leftSliceWidth,
                                               paintedClip.y + 2.0D * barHeight,
                                               barWidth, barHeight));
        fillGradientRect(g, bottomColor(clientColor),
                         shadowColor(clientColor),
                         new Rectangle2D.Double(paintedClip.x + leftSliceWidth,
                                               paintedClip.y + 3.0D *
                                               barHeight, barWidth, barHeight));
        if (cachedStrings != null) {
            StringUtils.storeStrings(new String[3]);
        }
    }

    /**
     * This is the solid-color counterpart of paintGradientBars. It uses the same left/right slice
     * rule but fills one rectangle of the full clip height in clientColor.
     */
    static void paintBackground(final Rectangle paintedClip,
                                final Graphics g, double leftSliceWidth,
                                final boolean paintLeftSlice,
                                final Color clientColor) {
        getCachedStrings();
        double leftWidth =
                paintLeftSlice ? (0.0D) : (scaleWidth(paintedClip, leftSliceWidth));
        double rightWidth =
                paintLeftSlice ? (scaleWidth(paintedClip, leftSliceWidth)) :
                (paintedClip.getWidth());
        fillSolidRect(g, clientColor,
                      new Rectangle2D.Double(paintedClip.x + leftWidth,
                                            paintedClip.y, rightWidth,
                                            paintedClip.getHeight()));
        // If StringUtils.getMarkers() returns null, cachedStrings is set non-null here, which
        // changes how paintEnabledText and scaleWidth behave on later calls.
        if (StringUtils.getMarkers() == null) {
            setCachedStrings(new String[1]);
        }
    }

    /**
     * The gradient runs straight down from the bar's top edge to its bottom edge, at a constant x,
     * so the color changes only vertically.
     */
    protected static void fillGradientRect(final Graphics2D g,
                                           final Color start, final Color end,
                                           Rectangle2D.Double bar) {
        g.setPaint(new GradientPaint((float) bar.x, (float) bar.y, start,
                (float) bar.x, (float) (bar.y + bar.height), end));
        g.fill(bar);
    }

    /**
     * The double coordinates are truncated to int for fillRect, so fractional band sizes can leave
     * a pixel gap or overlap.
     */
    protected static void fillSolidRect(final Graphics g, final Color color,
                                        Rectangle2D.Double rect) {
        g.setColor(color);
        g.fillRect((int) rect.x, (int) rect.y, (int) rect.width,
                   (int) rect.height);
    }

    public static void setCachedStrings(String[] cached) {
        cachedStrings = cached;
    }

    public static String[] getCachedStrings() {
        return cachedStrings;
    }
}
