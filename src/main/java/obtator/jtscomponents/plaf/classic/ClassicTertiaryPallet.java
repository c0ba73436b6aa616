/*
 * A fixed colour set built around ClassicColors.PALETTE_SLATE, with four shifted variants as the
 * primary to quaternary tones.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

/**
 * Slate-blue classic pallet for secondary areas, with blue selection and focus.
 */
public class ClassicTertiaryPallet extends ClassicPalette {

	public ClassicTertiaryPallet() {
	}

	/**
	 * This must stay declared above the shifted constants, because static fields initialize in
	 * text order and the shifts read it.
	 */
	private static final Color BASE_COLOR = ClassicColors.PALETTE_SLATE;
	/**
	 * Each shift is computed once at class load by shiftColor. Offsets 41 and 20 feed primary and
	 * secondary; -20 and -40 feed tertiary and quaternary.
	 */
	private static final Color BASE_LIGHT_20 = shiftColor(BASE_COLOR, 20);
	private static final Color BASE_LIGHT_41 = shiftColor(BASE_COLOR, 41);
	private static final Color BASE_DARK_20 = shiftColor(BASE_COLOR, -20);
	private static final Color BASE_DARK_40 = shiftColor(BASE_COLOR, -40);

	public Color background() { return BASE_COLOR; }
	public Color foreground() { return Color.BLACK; }
	public Color editBackground() { return Color.WHITE; }
	public Color editForeground() { return Color.BLACK; }
	public Color selectionBackground() { return ClassicColors.PALETTE_BLUE; }
	public Color selectionForeground() { return Color.WHITE; }

	public Color primaryColor() { return BASE_LIGHT_41; }
	public Color secondaryColor() { return BASE_LIGHT_20; }
	public Color tertiaryColor() { return BASE_DARK_20; }
	public Color quaternaryColor() { return BASE_DARK_40; }

	/**
	 * Disabled states use the same light-grey background and dark-grey text for plain and edit
	 * areas.
	 */
	public Color disabledBackground() { return Color.LIGHT_GRAY; }
	public Color disabledForeground() { return Color.DARK_GRAY; }
	public Color editDisabledBackground() { return Color.LIGHT_GRAY; }
	public Color editDisabledForeground() { return Color.DARK_GRAY; }

	public Color contrastToBackground() { return Color.BLACK; }
	public Color inactiveForeground() { return Color.BLACK; }
	/**
	 * The inactive background is BASE_COLOR itself, the same as background.
	 */
	public Color inactiveBackground() { return BASE_COLOR; }

	public Color outline() { return ClassicColors.PALETTE_DEEP_BLUE; }
	public Color focus() { return ClassicColors.PALETTE_BLUE; }
}
