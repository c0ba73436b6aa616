/*
 * Holds one process-wide UI scale, parsed from start arguments by init, and derives scaled sizes
 * by rounding a fixed base value times the scale. Several getters are aliases returning the same
 * scale, font size or icon size. applyScale walks a component tree, enlarging fonts and tagging
 * each JComponent with a client property so a second pass cannot scale the same font twice. Insets
 * and tooltips get scaled borders and fonts from the same base values.
 */
package obtator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The UI scale and the sizes that follow from it. The scale comes from a "scale=&lt;factor&gt;"
 * start argument; without one it is 1.
 */
public final class Dimens {
    private static final Logger LOG = LogManager.getLogger(Dimens.class);

    private static final String SCALE_ARG = "scale=";
    private static final int BASE_FONT_SIZE = 12;
    private static final int BASE_ICON_SIZE = 16;
    private static final int BASE_INSET = 8;
    private static final String SCALED_KEY = "Dimens.scaled";

    /**
     * Volatile so a scale set by init on one thread is seen by UI threads; it stays 1 until init
     * finds a valid argument.
     */
    private static volatile float scale = 1.0F;

    private Dimens() {
    }

    public static void init(String[] args) {
        if (args == null) {
            return;
        }
        // Every argument is read, so the last valid one wins: scale=1.5 followed by scale=2 leaves
        // 2.
        for (String arg : args) {
            if (arg != null && arg.startsWith(SCALE_ARG)) {
                try {
                    float value = Float.parseFloat(arg.substring(SCALE_ARG.length()).trim());
                    // Zero, negative and NaN values keep the previous scale.
                    if (value > 0) {
                        scale = value;
                    }
                } catch (NumberFormatException e) {
                    LOG.warn("ignoring bad scale argument {}", arg);
                }
            }
        }
        LOG.info("UI scale {}", scale);
    }

    public static float getScale() {
        return scale;
    }

    public static float getScaleFactor() {
        return scale;
    }

    public static float getMagnification() {
        return scale;
    }

    public static int scale(int size) {
        // Rounds half up: 12 at 1.25 gives 15, and 16 at 1.1 gives 17.6, then 18.
        return Math.round(size * scale);
    }

    /** The scaled size, or the scaled fallback when size is not positive. */
    public static int scale(int size, int fallback) {
        // Zero or negative sizes use the fallback, so scale(0, 16) at scale 2 gives 32.
        return scale(size > 0 ? size : fallback);
    }

    /** Scales the fonts of the container and its children. */
    public static void scale(Container container) {
        applyScale(container);
    }

    public static int getBaseFontSize() {
        return BASE_FONT_SIZE;
    }

    public static int getDefaultFontSize() {
        return getFontSize();
    }

    public static int getFontSize() {
        return scale(BASE_FONT_SIZE);
    }

    public static int unit() {
        return getFontSize();
    }

    public static int iconSize() {
        return scale(BASE_ICON_SIZE);
    }

    public static int current() {
        return iconSize();
    }

    /** Scales the fonts of the component tree once; a second call leaves it as it is. */
    public static void applyScale(Component c) {
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;
            // Without this marker each call would multiply the font again, e.g. 12 to 18 to 27 at
            // scale 1.5.
            if (jc.getClientProperty(SCALED_KEY) != null) {
                return;
            }
            jc.putClientProperty(SCALED_KEY, Boolean.TRUE);
        }
        Font font = c.getFont();
        // At scale 1 fonts are left alone, but children are still visited and marked.
        if (font != null && scale != 1.0F) {
            // getSize2D keeps fractional sizes, so 13 at 1.25 becomes 16.25 rather than a rounded
            // whole size.
            c.setFont(font.deriveFont(font.getSize2D() * scale));
        }
        if (c instanceof Container) {
            // Children that are not JComponents cannot hold the marker, so they are scaled again
            // on every call.
            for (Component child : ((Container) c).getComponents()) {
                applyScale(child);
            }
        }
    }

    public static void apply(Component c) {
        applyScale(c);
    }

    public static void applyTo(Component c) {
        applyScale(c);
    }

    /** Scaled empty margin around the container's content. */
    public static void applyInsets(Container c) {
        // Containers that are not JComponents have no border to set and are skipped.
        if (c instanceof JComponent) {
            // Base 8 at scale 1.5 gives 12 pixels on each side.
            int inset = scale(BASE_INSET);
            ((JComponent) c).setBorder(new EmptyBorder(new Insets(inset, inset, inset, inset)));
        }
    }

    public static void applyTooltipDimens(JToolTip tip) {
        Font font = tip.getFont();
        // A new font is derived only when the size differs, so repeat calls change nothing.
        if (font != null && font.getSize() != getFontSize()) {
            tip.setFont(font.deriveFont((float) getFontSize()));
        }
    }
}
