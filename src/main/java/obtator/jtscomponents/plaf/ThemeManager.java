/*
 * Holds the process-wide current theme and builds it lazily from a requested name, choosing dark,
 * light or classic palettes; every static palette accessor goes through current().
 * createMetalTheme records the requested name and wraps a matching Metal theme in a
 * LauncherOceanTheme, using ThemeFactory when LauncherProperties.isLynx() is true. The static
 * fields are unsynchronised shared state, so the requested name should be set before palettes are
 * read.
 */
package obtator.jtscomponents.plaf;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import obtator.jtscomponents.plaf.classic.ClassicBeigePalette;
import obtator.jtscomponents.plaf.classic.ClassicSteelPalette;
import obtator.jtscomponents.plaf.classic.ClassicThemeDefaults;
import obtator.jtscomponents.plaf.classic.ClassicTertiaryPallet;
import obtator.jtscomponents.plaf.dark.DarkMetalTheme;
import obtator.jtscomponents.plaf.dark.DarkPrimaryPallet;
import obtator.jtscomponents.plaf.dark.DarkSecondaryPallet;
import obtator.jtscomponents.plaf.dark.DarkTertiaryPallet;
import obtator.jtscomponents.plaf.light.LightMetalTheme;
import obtator.jtscomponents.plaf.light.LightPrimaryPallet;
import obtator.jtscomponents.plaf.light.LightSecondaryPallet;
import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;

public final class ThemeManager implements Theme {
    private static final Logger LOG = LogManager.getLogger(ThemeManager.class);
    /**
     * This is either a theme installed through setCurrent or a ThemeManager built by current();
     * only a ThemeManager is rebuilt when the requested name changes.
     */
    private static Theme current;
    private static String requestedName;
    private final String name;
    private final Pallet primaryPallet;
    private final Pallet secondaryPallet;
    private final Pallet tertiaryPallet;


    @Override
    public Pallet primaryPallet() {
        return primaryPallet;
    }

    @Override
    public Pallet secondaryPallet() {
        return secondaryPallet;
    }

    @Override
    public Pallet tertiaryPallet() {
        return tertiaryPallet;
    }

    @Override
    public String name() {
        return name;
    }

    public static void setCurrent(Theme theme) {
        ThemeManager.current = theme;
    }

    public static Theme current() {
        // A ThemeManager whose name no longer matches the request is discarded. For example, after
        // setRequestedName("dark") a cached light instance is replaced, while a theme passed to
        // setCurrent is kept whatever its name.
        if (current instanceof ThemeManager && !StringUtils.isEqual(requestedName, current.name())) {
            current = null;
        }
        if (current == null) {
            current = new ThemeManager(requestedName);
        }
        return current;
    }

    private ThemeManager(String name) {



        this.name = name;

        if (DARK_NAME.equals(this.name)) {
            primaryPallet = new DarkPrimaryPallet();
            secondaryPallet = new DarkSecondaryPallet();
            tertiaryPallet = new DarkTertiaryPallet();
        } else if (LIGHT_NAME.equals(this.name)) {
            primaryPallet = new LightPrimaryPallet();
            secondaryPallet = new LightSecondaryPallet();
            // The light theme reuses its secondary palette as the tertiary one, so both accessors
            // return the same instance.
            tertiaryPallet = secondaryPallet;
        } else {
            // Any name other than dark or light, including null, selects the classic palettes.
            primaryPallet = new ClassicBeigePalette();
            secondaryPallet = new ClassicSteelPalette();
            tertiaryPallet = new ClassicTertiaryPallet();
        }
    }

    public static MetalTheme createMetalTheme(String name) {
        setRequestedName(name);

        // The name is read back through currentName(), which first rebuilds the cached instance
        // for the new request; a theme installed with setCurrent decides the name instead of the
        // argument. Outside isLynx, dark and light map to their Metal themes and every other name
        // maps to ClassicThemeDefaults.
        BaseTheme theme = LauncherProperties.isLynx() ? new ThemeFactory().createTheme(ThemeManager.currentName()) :
                DARK_NAME.equals(ThemeManager.currentName()) ? new DarkMetalTheme() : LIGHT_NAME.equals(ThemeManager.currentName()) ? new LightMetalTheme() : new ClassicThemeDefaults();
        return new LauncherOceanTheme(theme);
    }

    public static String currentName() {
        return current().name();
    }

    public static Pallet palletFor(String prefix) {
        // Reads the value stored under prefix + ".pallet", e.g. "Button.pallet" for prefix
        // "Button". A missing or non-Pallet value logs a warning and returns null, so callers must
        // handle null.
        Object o = UIManager.get(prefix + ".pallet");
        if (o instanceof Pallet) return (Pallet) o;
        LOG.warn("Error", WarningFactory.createWarning("There is no IPallet associated with " + prefix));
        return null;
    }

    public static Pallet currentPrimaryPallet() {
        return current().primaryPallet();
    }

    public static Pallet currentSecondaryPallet() {
        return current().secondaryPallet();
    }

    public static Pallet currentTertiaryPallet() {
        return current().tertiaryPallet();
    }

    public static void setRequestedName(String name) {
        ThemeManager.requestedName = name;
    }

    public static final boolean isDark() {
        // Compares by name, so any Theme named "dark", including one installed through setCurrent,
        // counts as dark.
        Theme current = current();
        return current != null && StringUtils.isEqual(Theme.DARK_NAME, current.name());
    }
}
