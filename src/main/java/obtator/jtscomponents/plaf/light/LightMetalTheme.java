/*
 * Gives BaseTheme the light primary and secondary pallets.
 */
package obtator.jtscomponents.plaf.light;

import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jtscomponents.plaf.Pallet;

/**
 * The light theme: every key from the light pallets.
 */
public class LightMetalTheme extends BaseTheme {
    /**
     * Each pallet is held in a final field and created once per theme, so every call returns the
     * same object.
     */
    private final Pallet primary = new LightPrimaryPallet();
    private final Pallet secondary = new LightSecondaryPallet();

    @Override
    public Pallet primaryPallet() {
        return primary;
    }

    @Override
    public Pallet secondaryPallet() {
        return secondary;
    }
}
