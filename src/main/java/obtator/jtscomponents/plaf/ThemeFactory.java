package obtator.jtscomponents.plaf;

import java.awt.Color;

import javax.swing.UIDefaults;

import obtator.trader.common.KeyboardIcons;

class ThemeFactory extends BaseTheme {



    private void installDefaults(UIDefaults defaults) {
        defaults.put("ModernIBLogo", KeyboardIcons.BRAND_LOGO);

        // The live and paper login buttons share one green.
        defaults.put("LoginButtonlive.background", new Color(0, 200, 120));
        defaults.put("LoginButtonpaper.background", new Color(0, 200, 120));

        defaults.put("ModernTextFieldWaterMark.foreground", new Color(134, 142, 150));
        defaults.put("ModernLoginTradingMode.foreground", new Color(0xFF, 0x01, 0x7B));
        defaults.put("SimulatedTradingBanner.background", new Color(0xFF, 0x01, 0x7B));
    }

    /**
     * A null or unknown name falls through to the dark theme. This differs from ThemeManager,
     * which falls back to classic.
     */
    BaseTheme createTheme(String name) {
        if (Theme.CLASSIC_NAME.equals(name)) return new ClassicTheme(this);
        if (Theme.LIGHT_NAME.equals(name)) return new LightTheme(this);
        return new DarkTheme(this);
    }
}
