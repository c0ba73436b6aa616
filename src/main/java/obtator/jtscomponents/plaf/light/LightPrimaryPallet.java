/*
 * A light pallet that combines fixed BasePallet colours with a few private greys. Roles such as
 * inactive background and contrast go through other methods, so subclasses that override those
 * methods change these roles too.
 */
package obtator.jtscomponents.plaf.light;

import java.awt.Color;

import obtator.jtscomponents.plaf.BasePallet;

/**
 * Light pallet of windows and panels: near-white background with dark text.
 */
public class LightPrimaryPallet extends BasePallet {
    /**
     * Shared by foreground and editForeground, so plain and editable text match.
     */
    private static final Color TEXT = new Color(33, 37, 41);
    private static final Color LIGHTER = new Color(250, 250, 250);
    /**
     * The disabled fills at 235 and 240 sit just under white, and the edit areas are the slightly
     * lighter of the two.
     */
    private static final Color DISABLED_BACKGROUND = new Color(235, 235, 235);
    private static final Color EDIT_DISABLED_BACKGROUND = new Color(240, 240, 240);
    /**
     * This amber (240,173,78) is redder and less green than the dark pallet's (230,180,60).
     */
    private static final Color AMBER = new Color(240, 173, 78);

    @Override public Color foreground() { return TEXT; }
    @Override public Color background() { return LIGHTER_GREY; }
    @Override public Color selectionForeground() { return Color.BLACK; }
    @Override public Color selectionBackground() { return PALE_BLUE; }
    @Override public Color inactiveForeground() { return GREY; }
    /**
     * Calls background(), so LightSecondaryPallet's white background applies here too.
     */
    @Override public Color inactiveBackground() { return background(); }
    @Override public Color disabledForeground() { return GREY; }
    @Override public Color disabledBackground() { return DISABLED_BACKGROUND; }
    @Override public Color editForeground() { return TEXT; }
    @Override public Color editBackground() { return Color.WHITE; }
    @Override public Color editDisabledForeground() { return GREY; }
    @Override public Color editDisabledBackground() { return EDIT_DISABLED_BACKGROUND; }
    @Override public Color lightest() { return Color.WHITE; }
    @Override public Color lighter() { return LIGHTER; }
    @Override public Color darker() { return LIGHT_GREY; }
    @Override public Color darkest() { return STEEL; }
    /**
     * On this light base, contrast follows the darker end (darker and darkest). The inverse
     * contrasts are fixed white instead of going through lighter and lightest.
     */
    @Override public Color contrast() { return darker(); }
    @Override public Color veryContrast() { return darkest(); }
    @Override public Color contrastToBackground() { return Color.BLACK; }
    @Override public Color inverseContrast() { return Color.WHITE; }
    @Override public Color inverseVeryContrast() { return Color.WHITE; }
    @Override public Color lowContrastOnLight() { return MIST; }
    @Override public Color outline() { return MIST; }
    @Override public Color focus() { return SKY_BLUE; }
    @Override public Color error() { return RED; }
    @Override public Color warning() { return AMBER; }
    @Override public Color highlight() { return Color.WHITE; }
    @Override public Color shadow() { return STEEL; }
    /**
     * Returns false where DarkPrimaryPallet returns true.
     */
    @Override public boolean isDark() { return false; }
}
