/*
 * Supplies a light classic pallet with a base of 0xD6 in every channel, white edit fields, pale
 * blue selection with dark text, a gray outline and a blue focus colour. The four shade steps are
 * shifts of the base. Several contrast colours reuse those steps or the background instead of
 * taking the parent's mapping.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

public class ClassicSteelPalette extends ClassicPalette {

	public ClassicSteelPalette() {
	}

	private static final Color BLACK = Color.BLACK;
	private static final Color BASE_COLOR = new Color(0xD6, 0xD6, 0xD6);
	private static final Color DARK_TEXT = new Color(0x33, 0x33, 0x33);
	private static final Color PALE_BLUE2 = new Color(0xB8, 0xCF, 0xE5);
	private static final Color BLACK_EDGE = BLACK;
	private static final Color BASE_EDGE = BASE_COLOR;
	private static final Color DARK_GRAY = Color.DARK_GRAY;
	private static final Color LIGHT_GRAY = Color.LIGHT_GRAY;
	private static final Color BLACK_TEXT = Color.BLACK;
	private static final Color WHITE = Color.WHITE;
	private static final Color DARK_GRAY_TWO = Color.DARK_GRAY;
	private static final Color DISABLED_GRAY = LIGHT_GRAY;

	/**
	 * As with the other palette, these must stay below BASE_COLOR, or static initialisation would
	 * pass null to shiftColor. 214 + 20 gives 234, and 214 + 41 lands exactly on the 255 clamp.
	 * 214 - 20 gives 194, and 214 - 40 gives 174.
	 */
	private static final Color BASE_LIGHT_20 = shiftColor(BASE_COLOR, 20);
	private static final Color BASE_LIGHT_41 = shiftColor(BASE_COLOR, 41);
	private static final Color BASE_DARK_20 = shiftColor(BASE_COLOR, -20);
	private static final Color BASE_DARK_40 = shiftColor(BASE_COLOR, -40);

	public Color background() { return BASE_COLOR; }
	public Color foreground() { return BLACK; }

	public Color editBackground() { return WHITE; }
	public Color editForeground() { return BLACK_TEXT; }

	public Color selectionBackground() { return PALE_BLUE2; }
	public Color selectionForeground() { return DARK_TEXT; }

	public Color secondaryColor() { return BASE_LIGHT_20; }
	public Color primaryColor() { return BASE_LIGHT_41; }
	public Color tertiaryColor()   { return BASE_DARK_20; }
	public Color quaternaryColor()  { return BASE_DARK_40; }

	public Color disabledBackground() { return LIGHT_GRAY; }
	public Color disabledForeground() { return DARK_GRAY; }

	public Color editDisabledBackground() { return DISABLED_GRAY; }
	public Color editDisabledForeground() { return DARK_GRAY_TWO; }

	public Color contrast() { return tertiaryColor(); }
	/**
	 * contrast returns the darker tertiary step, while veryContrast returns the lighter secondary
	 * step. That makes veryContrast and inverseContrast the same colour.
	 */
	public Color veryContrast() { return secondaryColor(); }
	public Color inverseContrast() { return secondaryColor(); }
	public Color contrastToBackground() { return BLACK; }

	public Color inactiveForeground() { return BLACK_EDGE; }
	public Color inactiveBackground() { return BASE_EDGE; }

	/**
	 * Through the parent's lowContrastOnLight, this also makes that colour the background.
	 */
	public Color inverseVeryContrast() { return background(); }

	protected static final Color GRAY_BORDER = Color.GRAY;
	private static final Color BLUE_ACCENT = new Color(0x66,0x99,0xCC);

	public Color outline() { return GRAY_BORDER; }
	public Color focus() {  return BLUE_ACCENT; }

}
