/*
 * A named theme exposing three palettes; the constants are the names ThemeManager and ThemeFactory
 * compare against.
 */
package obtator.jtscomponents.plaf;

public interface Theme {
    String DARK_NAME = "dark";
    String LIGHT_NAME = "light";
    String CLASSIC_NAME = "classic";


    Pallet primaryPallet();
    Pallet secondaryPallet();
    Pallet tertiaryPallet();
    String name();
}
