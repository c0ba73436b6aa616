/*
 * Gives BaseTheme the dark primary and secondary pallets.
 */
package obtator.jtscomponents.plaf.dark;

import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jtscomponents.plaf.Pallet;

/**
 * The dark theme: every key from the dark pallets.
 */
public class DarkMetalTheme extends BaseTheme {
    /**
     * Each pallet is created once per theme, so every call returns the same object.
     */
    private final Pallet primary = new DarkPrimaryPallet();
    private final Pallet secondary = new DarkSecondaryPallet();

    @Override
    public Pallet primaryPallet() {
        return primary;
    }

    @Override
    public Pallet secondaryPallet() {
        return secondary;
    }
}
