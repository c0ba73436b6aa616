/*
 * A dark pallet that mixes fixed BasePallet colours with a grey ramp of its own. Several roles
 * call other methods instead of naming constants, so a subclass that overrides one base method
 * also changes the roles built on it.
 */
package obtator.jtscomponents.plaf.dark;

import java.awt.Color;

import obtator.jtscomponents.plaf.BasePallet;

/**
 * Dark pallet of windows and panels: slate background with silver text.
 */
public class DarkPrimaryPallet extends BasePallet {
    /**
     * The private greys rise about 2 per channel from red to blue. By red channel the order is
     * DARKEST 28, EDIT_BACKGROUND 32, DARKER 40, EDIT_DISABLED_BACKGROUND 44, DISABLED_BACKGROUND
     * 62, LIGHTEST 100.
     */
    private static final Color EDIT_BACKGROUND = new Color(32, 34, 36);
    private static final Color LIGHTEST = new Color(100, 104, 108);
    private static final Color DARKER = new Color(40, 42, 44);
    private static final Color DARKEST = new Color(28, 29, 30);
    private static final Color DISABLED_BACKGROUND = new Color(62, 64, 66);
    private static final Color EDIT_DISABLED_BACKGROUND = new Color(44, 46, 48);
    private static final Color AMBER = new Color(230, 180, 60);

    @Override public Color foreground() { return SILVER; }
    @Override public Color background() { return SLATE; }
    @Override public Color selectionForeground() { return Color.WHITE; }
    @Override public Color selectionBackground() { return DEEP_BLUE; }
    @Override public Color inactiveForeground() { return GREY; }
    /**
     * Calls background(), so DarkSecondaryPallet and DarkTertiaryPallet get their own background
     * here too.
     */
    @Override public Color inactiveBackground() { return background(); }
    @Override public Color disabledForeground() { return GREY; }
    @Override public Color disabledBackground() { return DISABLED_BACKGROUND; }
    @Override public Color editForeground() { return MIST; }
    @Override public Color editBackground() { return EDIT_BACKGROUND; }
    @Override public Color editDisabledForeground() { return GREY; }
    @Override public Color editDisabledBackground() { return EDIT_DISABLED_BACKGROUND; }
    @Override public Color lightest() { return LIGHTEST; }
    @Override public Color lighter() { return CHARCOAL; }
    @Override public Color darker() { return DARKER; }
    @Override public Color darkest() { return DARKEST; }
    /**
     * contrast, veryContrast, inverseContrast and inverseVeryContrast follow lighter, lightest,
     * darker and darkest, so on this dark base contrast means the lighter shades.
     */
    @Override public Color contrast() { return lighter(); }
    @Override public Color veryContrast() { return lightest(); }
    @Override public Color contrastToBackground() { return Color.WHITE; }
    @Override public Color inverseContrast() { return darker(); }
    @Override public Color inverseVeryContrast() { return darkest(); }
    @Override public Color lowContrastOnLight() { return GREY; }
    @Override public Color outline() { return DARK_GREY; }
    @Override public Color focus() { return AZURE; }
    @Override public Color error() { return RED; }
    @Override public Color warning() { return AMBER; }
    /**
     * highlight and shadow reuse the two ends of the ramp, LIGHTEST and DARKEST.
     */
    @Override public Color highlight() { return lightest(); }
    @Override public Color shadow() { return darkest(); }
    @Override public boolean isDark() { return true; }
}
