/*
 * Derives fonts whose size is the base size plus a scaled step, never below 7 points.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import obtator.Dimens;

/**
 * Font sizes of the modern UI, as point steps from a base font; steps follow the display scale.
 */
public final class ModernFontSizeSelection {
    public static final int EXTRA_SMALL = -4;
    public static final int SMALLER = -3;
    public static final int SMALL = -2;
    public static final int BASE_MINUS_ONE = -1;
    public static final int BASE_FONT = 0;
    public static final int BASE_PLUS_ONE = 1;
    public static final int LARGE = 2;
    public static final int LARGER = 4;
    public static final int EXTRA_LARGE = 6;

    private static final int MIN_SIZE = 7;

    private ModernFontSizeSelection() {
    }

    public static Font getScaledFont(Font base, int step) {
        // Uses the base font's integer size. Example: if Dimens.scale(EXTRA_SMALL) gives -4 on a
        // 10-point base, the result 6 is raised to MIN_SIZE 7.
        return base.deriveFont((float) Math.max(MIN_SIZE, base.getSize() + Dimens.scale(step)));
    }
}
