/*
 * Supplies a light classic pallet built on the off-white base from ClassicColors, with white edit
 * fields and pale blue selection and focus. Its four shade steps come from shifting that base, and
 * ClassicPalette maps them to lightest through darkest. The contrast colours are overridden here:
 * contrast and veryContrast return the two lighter steps, where the parent returns the darker
 * ones. The two inverse contrasts return the fixed BEIGE and CREAM colours.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

public class ClassicBeigePalette extends ClassicPalette {

	public ClassicBeigePalette() {
	}
	private static final Color BLACK = Color.BLACK;
	private static final Color BASE_COLOR = ClassicColors.PALETTE_OFF_WHITE;
	private static final Color BLACK_SHADE = BLACK;
	private static final Color FRAME_COLOR = ClassicColors.PALETTE_PALE_BLUE;
	private static final Color BLACK_EDGE = BLACK;
	private static final Color BASE_EDGE = BASE_COLOR;
	private static final Color GRAY = Color.GRAY;
	private static final Color LIGHT_GRAY = Color.LIGHT_GRAY;
	private static final Color BLACK_TEXT = Color.BLACK;
	private static final Color WHITE = Color.WHITE;
	private static final Color DARK_GRAY = Color.DARK_GRAY;
	private static final Color DISABLED_GRAY = LIGHT_GRAY;

	/**
	 * These must stay below BASE_COLOR. Static fields initialise in text order, and BASE_COLOR is
	 * not a compile-time constant, so reading it earlier would give null and shiftColor would
	 * throw. A base of 0xEE is 238, so the shifts give 248, 253, 218 and 198, and none of them
	 * reaches the clamp.
	 */
	private static final Color BASE_LIGHT_10 = shiftColor(BASE_COLOR, 10);
	private static final Color BASE_LIGHT_15 = shiftColor(BASE_COLOR, 15);
	private static final Color BASE_DARK_20 = shiftColor(BASE_COLOR, -20);
	private static final Color BASE_DARK_40 = shiftColor(BASE_COLOR, -40);

	public Color background() { return BASE_COLOR; }
	public Color foreground() { return BLACK; }
	public Color editBackground() { return WHITE; }
	public Color editForeground() { return BLACK_TEXT; }

	public Color selectionBackground() { return FRAME_COLOR; }

	public Color secondaryColor() { return BASE_LIGHT_10; }
	public Color primaryColor() { return BASE_LIGHT_15; }
	public Color tertiaryColor()   { return BASE_DARK_20; }
	public Color quaternaryColor()  { return BASE_DARK_40; }

	public Color selectionForeground() { return BLACK_SHADE; }
	public Color disabledBackground() { return LIGHT_GRAY; }
	public Color disabledForeground() { return GRAY; }

	public Color editDisabledBackground() { return DISABLED_GRAY; }
	public Color editDisabledForeground() { return DARK_GRAY; }
	public static final Color BEIGE = new Color(0xD3,0xD2,0xB8);
	/**
	 * Overrides the parent, which returns the darker tertiary and quaternary steps for these two.
	 */
	public Color contrast() { return secondaryColor(); }
	public Color veryContrast() { return primaryColor(); }
	/**
	 * This replaces the parent's secondaryColor with a fixed colour.
	 */
	public Color inverseContrast() { return BEIGE; }
	public Color contrastToBackground() { return BLACK; }
	public Color inactiveForeground() { return BLACK_EDGE; }
	public Color inactiveBackground() { return BASE_EDGE; }

	public static final Color CREAM = new Color(0xEF,0xEE,0xD2);
	public Color inverseVeryContrast() { return CREAM; }

	protected static final Color BORDER_LIGHT_GRAY = Color.LIGHT_GRAY;
	private static final Color FRAME_BORDER = FRAME_COLOR;

	/**
	 * Outline uses the standard light gray, and focus shares the selection background's colour.
	 */
	public Color outline() { return BORDER_LIGHT_GRAY; }
	public Color focus() {  return FRAME_BORDER; }

}
