/*
 * Extends the Metal Ocean theme. Control text, control shadow and disabled text colours come from
 * ThemeManager's current secondary palette, and the supplied BaseTheme adds its own entries to the
 * defaults table after the Ocean ones.
 */
package obtator.jtscomponents.plaf;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

public class LauncherOceanTheme extends OceanTheme {

    private final BaseTheme customEntries;

    /**
     * These colours are read once, at construction, so a later palette change does not reach an
     * existing instance.
     */
    private final ColorUIResource controlInfoColor = new ColorUIResource(ThemeManager.currentSecondaryPallet().foreground());
    private final ColorUIResource controlShadowColor = new ColorUIResource(ThemeManager.currentSecondaryPallet().darker());
    private final ColorUIResource inactiveTextColor = new ColorUIResource(ThemeManager.currentSecondaryPallet().disabledForeground()); // Used for disabled text

    public LauncherOceanTheme(BaseTheme customEntries) {
        super();
        this.customEntries = customEntries;

    }

    @Override
    public ColorUIResource getControlInfo() {
        return controlInfoColor;
    }

    @Override
    public ColorUIResource getControlShadow() {
        return controlShadowColor;
    }

    @Override
    public ColorUIResource getInactiveSystemTextColor() {
        return inactiveTextColor;
    }

    @Override
    public void addCustomEntriesToTable(UIDefaults table) {
        // The Ocean entries go in first, and the BaseTheme entries are written into the same table
        // afterwards.
        super.addCustomEntriesToTable(table);
        customEntries.addEntries(table);
    }
}
