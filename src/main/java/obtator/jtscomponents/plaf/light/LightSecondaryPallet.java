/*
 * The light primary pallet with a white background and LIGHTER_GREY as the lighter shade; the
 * inherited inactiveBackground follows the white too.
 */
package obtator.jtscomponents.plaf.light;

import java.awt.Color;

/**
 * Light pallet of controls and text: white background.
 */
public class LightSecondaryPallet extends LightPrimaryPallet {
    @Override public Color background() { return Color.WHITE; }
    @Override public Color lighter() { return LIGHTER_GREY; }
}
