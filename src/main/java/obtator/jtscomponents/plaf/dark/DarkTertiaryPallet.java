/*
 * The secondary pallet with a still darker background and a NIGHT_BLUE selection.
 */
package obtator.jtscomponents.plaf.dark;

import java.awt.Color;

/**
 * Dark pallet of secondary areas, with a night-blue selection.
 */
public class DarkTertiaryPallet extends DarkSecondaryPallet {
    /**
     * Channels 34 to 38, one step below the secondary's 43 to 47.
     */
    private static final Color BACKGROUND = new Color(34, 36, 38);

    @Override public Color background() { return BACKGROUND; }
    @Override public Color selectionBackground() { return NIGHT_BLUE; }
}
