/*
 * Shared base for palettes. It fixes the plain, bold and italic Dialog 12-point fonts and the
 * accent colour, and publishes named RGB constants plus lightened tints of six of them for
 * concrete palettes to draw from. Because this abstract class implements only the three font
 * methods and accent, subclasses must supply every other Pallet colour and isDark.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

import obtator.jutils.ColorUtils;

public abstract class BasePallet implements Pallet {
    private static final String FONT_NAME = "Dialog";
    private static final int FONT_SIZE = 12;
    /**
     * Only the plain font is public; the bold and italic variants are reached through boldFont and
     * italicFont.
     */
    public static final Font PLAIN_FONT = new Font(FONT_NAME, Font.PLAIN, FONT_SIZE);
    private static final Font BOLD_FONT = new Font(FONT_NAME, Font.BOLD, FONT_SIZE);
    private static final Font ITALIC_FONT = new Font(FONT_NAME, Font.ITALIC, FONT_SIZE);



    public static final Color DARK_RED = new Color(120, 20, 20);
    public static final Color RED = new Color(200, 40, 60);

    public static final Color NAVY = new Color(20, 60, 120);
    public static final Color BLUE = new Color(60, 140, 200);

    public static final Color LIGHT_GREY = new Color(220, 220, 220);
    public static final Color LIGHTER_GREY = new Color(245, 245, 245);

    /**
     * Tints are computed during static initialisation in declaration order, so each source colour
     * must be declared above its tint; a tint moved higher would pass null to lighten.
     */
    public static final Color DARK_RED_TINT = lighten(DARK_RED);
    public static final Color RED_TINT = lighten(RED);
    public static final Color NAVY_TINT = lighten(NAVY);
    public static final Color BLUE_TINT = lighten(BLUE);
    public static final Color LIGHT_GREY_TINT = lighten(LIGHT_GREY);
    public static final Color LIGHTER_GREY_TINT = lighten(LIGHTER_GREY);

    public static final Color SILVER = new Color(190, 197, 201);

    public static final Color CHARCOAL = new Color(70, 73, 75);

    public static final Color SKY_BLUE = new Color(88, 166, 251);
    public static final Color DEEP_BLUE = new Color(16, 53, 93);
    public static final Color PALE_BLUE = new Color(147, 197, 252);

    public static final Color MIST = new Color(205, 207, 210);
    public static final Color NIGHT_BLUE = new Color(14, 49, 87);
    public static final Color SLATE = new Color(54, 56, 58);
    public static final Color AZURE = new Color(64, 154, 251);

    public static final Color STEEL = new Color(171, 175, 178);
    public static final Color LAVENDER = new Color(134, 139, 240);

    public static final Color BRIGHT_BLUE = new Color(0, 122, 255);

    public static final Color GREY = new Color(134, 139, 144);
    public static final Color DARK_GREY = new Color(85, 85, 85);

    /**
     * The accent aliases BRIGHT_BLUE and, like the tints, depends on that field being initialised
     * first. accent() returns it for every subclass that does not override it.
     */
    public static final Color ACCENT = BRIGHT_BLUE;

    @Override
    public Font baseFont() {
        return PLAIN_FONT;
    }

    @Override
    public Font boldFont() {
        return BOLD_FONT;
    }

    @Override
    public Font italicFont() {
        return ITALIC_FONT;
    }

    @Override
    public Color accent() {
        return ACCENT;
    }

    /**
     * Delegates to ColorUtils.brightenWithin with 20 and 255 as its second and third arguments;
     * every tint constant above is produced here.
     */
    public static Color lighten(Color source) {
        return ColorUtils.brightenWithin(source, 20, 255);
    }
}
