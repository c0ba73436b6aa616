/*
 * The dark primary pallet with a darker background and SKY_BLUE focus.
 */
package obtator.jtscomponents.plaf.dark;

import java.awt.Color;

/**
 * Dark pallet of controls and text; a shade below the primary background.
 */
public class DarkSecondaryPallet extends DarkPrimaryPallet {
    /**
     * The inherited inactiveBackground also returns this colour, through background().
     */
    private static final Color BACKGROUND = new Color(43, 45, 47);

    @Override public Color background() { return BACKGROUND; }
    @Override public Color focus() { return SKY_BLUE; }
}
