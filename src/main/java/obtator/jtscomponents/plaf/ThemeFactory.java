/*
 * Builds the Metal-based theme that matches a name and layers a fixed set of brand UIDefaults
 * entries on top of it. createTheme picks classic or light by exact name and falls back to dark
 * for anything else, including null. Each nested theme runs its parent's installDefaults first and
 * then the factory's, so the brand keys overwrite any parent value stored under the same key.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;

import javax.swing.UIDefaults;

import obtator.jtscomponents.plaf.classic.ClassicThemeDefaults;
import obtator.jtscomponents.plaf.dark.DarkMetalTheme;
import obtator.jtscomponents.plaf.light.LightMetalTheme;
import obtator.trader.common.KeyboardIcons;

class ThemeFactory {



    /**
     * Stores plain Color objects rather than ColorUIResource. Both login button keys share one
     * green, and the trading-mode foreground and simulated banner share one RGB value.
     */
    private void installDefaults(UIDefaults defaults) {
        defaults.put("ModernIBLogo", KeyboardIcons.BRAND_LOGO);

        defaults.put("LoginButtonlive.background", new Color(0, 200, 120));
        defaults.put("LoginButtonpaper.background", new Color(0, 200, 120));

        defaults.put("ModernTextFieldWaterMark.foreground", new Color(134, 142, 150));
        defaults.put("ModernLoginTradingMode.foreground", new Color(0xFF, 0x01, 0x7B));
        defaults.put("SimulatedTradingBanner.background", new Color(0xFF, 0x01, 0x7B));
    }

    /**
     * Matching uses equals on the constant, so it is case-sensitive; "Light" or null both yield a
     * DarkTheme.
     */
    BaseTheme createTheme(String name) {
        if (Theme.CLASSIC_NAME.equals(name)) return new ClassicTheme(this);
        if (Theme.LIGHT_NAME.equals(name)) return new LightTheme(this);
        return new DarkTheme(this);
    }

    /** The classic theme with the brand keys of the factory on top. */
    static class ClassicTheme extends ClassicThemeDefaults {
        /**
         * Kept only to call the factory's private installDefaults, which is reachable because this
         * class is nested in ThemeFactory.
         */
        private final ThemeFactory factory;

        ClassicTheme(ThemeFactory factory) {
            this.factory = factory;
        }

        @Override
        public void installDefaults(UIDefaults defaults) {
            super.installDefaults(defaults);
            factory.installDefaults(defaults);
        }
    }

    /** The light theme with the brand keys of the factory on top. */
    static class LightTheme extends LightMetalTheme {
        /**
         * Kept only to call the factory's private installDefaults after the light defaults are
         * installed.
         */
        private final ThemeFactory factory;

        LightTheme(ThemeFactory factory) {
            this.factory = factory;
        }

        @Override
        public void installDefaults(UIDefaults defaults) {
            super.installDefaults(defaults);
            factory.installDefaults(defaults);
        }
    }

    /** The dark theme with the brand keys of the factory on top. */
    static class DarkTheme extends DarkMetalTheme {
        /**
         * Kept only to call the factory's private installDefaults after the dark defaults are
         * installed.
         */
        private final ThemeFactory factory;

        DarkTheme(ThemeFactory factory) {
            this.factory = factory;
        }

        @Override
        public void installDefaults(UIDefaults defaults) {
            super.installDefaults(defaults);
            factory.installDefaults(defaults);
        }
    }
}
