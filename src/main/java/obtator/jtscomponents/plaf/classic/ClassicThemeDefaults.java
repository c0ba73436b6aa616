/*
 * Adjusts the BaseTheme UI defaults for the classic look. Most install methods first let the base
 * class fill its entries and then overwrite or add a few keys, so the values put here win for
 * those keys. Title defaults pick one of four title-bar styles from the host OS, a StyleOverride
 * system property and the style arguments held in ClassicColors. installTitleDefaults and
 * installModernDefaults share static state. Each reads one array, either the ClassicColors style
 * args or the StringUtils flags, and may seed the other, so the order the base class calls them in
 * affects the result.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import obtator.Dimens;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jtscomponents.plaf.Pallet;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.KeyboardIcons;

public class ClassicThemeDefaults extends BaseTheme {
    public ClassicThemeDefaults() { }
    /**
     * Runs the base installation, then installs tooltip defaults from secondaryPallet(). Because
     * this step runs last, its tooltip entries replace any the base wrote under the same keys.
     */
    public void installDefaults(UIDefaults d) {
        super.installDefaults(d);
        installToolTipDefaults(d, secondaryPallet());
    }
    protected void installButtonDefaults(UIDefaults d, Pallet p) {
        super.installButtonDefaults(d, p);
        // This fixed button background ignores the pallet p that is passed in.
        putPrefixed(d,"Button", new Object[] {
            ".background",  new ColorUIResource(180,200,220) });

        d.put("Button.renderButtonOutline", Boolean.TRUE);
    }
    protected void installComboBoxDefaults(UIDefaults d, Pallet p) {
        super.installComboBoxDefaults(d, p);
        // Each call builds a new one-pixel matte border on all four sides; the text field install
        // below uses the same width and colour.
        putPrefixed(d,"ComboBox", new Object[] {
            ".border",
            BorderFactory.createMatteBorder(1,1,1,1, new Color(102,102,102)) });
    }
    protected void installTextFieldDefaults(UIDefaults d, Pallet p) {
        super.installTextFieldDefaults(d, p);
        putPrefixed(d,"TextField", new Object[] {
            ".border", 
            BorderFactory.createMatteBorder(1,1,1,1, new Color(102,102,102)) });
    }
    protected void installGraphicPanelDefaults(UIDefaults d, Pallet p) {
        super.installGraphicPanelDefaults(d, p);
        // Both ends get the same colour, so a gradient drawn between these keys is flat; the
        // message dialog keys below work the same way with the background.
        d.put("GraphicPanel.gradientBegin", p.inverseContrast());
        d.put("GraphicPanel.gradientEnd", p.inverseContrast());
    }
    protected void installHotKeyPopupDefaults(UIDefaults d, Pallet p) {
        super.installHotKeyPopupDefaults(d, p);
        putPrefixed(d,"HotKeyPopup", new Object[] {
            ".foreground", p.foreground(),
            ".background",  new ColorUIResource(255,255,200) });
    }
    protected void installListItemHeaderDefaults(UIDefaults d, Pallet p) {
        super.installListItemHeaderDefaults(d, p);
        putPrefixed(d,"ListItemHeader", new Object[] {
            ".background",  new Color(153,204,255) });
    }
    protected void installMessageDialogDefaults(UIDefaults d, Pallet p) {
        super.installMessageDialogDefaults(d, p);
        d.put("MessageDialog.gradientBegin", p.background());
        d.put("MessageDialog.gradientEnd", p.background());
    }
    protected void installOtherDefaults(UIDefaults d, Pallet p) {
        super.installOtherDefaults(d, p);
    }
    protected void installRootPaneDefaults(UIDefaults d, Pallet p) {
        super.installRootPaneDefaults(d, p);
        d.put("RootPane.selectedBorderColor",  new ColorUIResource(64,64,64));
        d.put("RootPane.unselectedBorderColor",  new ColorUIResource(167,169,172));
    }
    protected void installTitleDefaults(UIDefaults d, Pallet p, String plafName) {
        // Read before the base call, so the style choice below sees the style args as they were on
        // entry.
        String[] sArgs = ClassicColors.getStyleArgs();
        super.installTitleDefaults(d, p, plafName);

        ColorUIResource titleBackground, titleBackgroundLight = null, titleForeground;
        ColorUIResource unselectedTitleBackground = null;
        // Only the apple branch replaces this; the other three styles keep the pallet's
        // veryContrast colour.
        Color unselectedTitleForeground = primaryPallet().veryContrast();
        String titleStyle;

        boolean isApple;
        boolean isUnix;
        boolean isWindows;

        // This may be null. Each comparison below puts the literal first, so a missing property
        // simply matches nothing.
        String userStyle = System.getProperties().getProperty("StyleOverride");

        isApple = StringUtils.isMac();
        isUnix = StringUtils.isLinux();
        isWindows = StringUtils.isWindows();
        if (sArgs != null) {
            isApple = (isApple || "apple".equals(userStyle));
            isUnix = (isUnix || StringUtils.isUnix() || "unix".equals(userStyle));
            // Windows: Detect XP theme
            if (isWindows) {
                // getDesktopProperty returns an Object that may be null, and Boolean.TRUE.equals
                // is true only for Boolean TRUE. So Windows without an active XP theme falls
                // through to the override check below.
                isWindows = Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
            }
            if (!isWindows) {
                // This is reached on other systems and on Windows without the theme; there, only
                // an override of windows selects the windows style.
                isWindows = "windows".equals(userStyle);
            }
        } else {
            // without style args only the apple check counts, and it selects the windows style
            isWindows = isApple;
            isApple = false;
            isUnix = false;
        }

        // The tests run in the order apple, unix, windows, and the first true flag wins. For
        // example, on Linux with StyleOverride set to apple, both isApple and isUnix are true and
        // the apple colours are used.
        if (isApple) {
            titleBackground = new ColorUIResource(new Color(0xDE,0xDE,0xDE));
            titleForeground = new ColorUIResource(Color.BLACK);
            unselectedTitleForeground = new ColorUIResource(Color.GRAY);
            titleStyle = "apple";
        } else if (isUnix) {
            titleBackground = new ColorUIResource(new Color(0x6B,0x8A,0x9C));
            titleForeground = new ColorUIResource(Color.WHITE);

            titleStyle = "unix";
        } else if (isWindows) {
            titleStyle = "windows";
            titleForeground = new ColorUIResource(Color.WHITE);
            titleBackground = new ColorUIResource(new Color(0x00,0x33,0x99));
        } else {
            // This is the fallback when no flag is set. It is the only branch that fills
            // titleBackgroundLight and unselectedTitleBackground; the other three styles leave
            // both null.
            titleStyle = "classic";
            titleForeground = new ColorUIResource(Color.WHITE);
            titleBackground = new ColorUIResource(new Color(0x0A,0x24,0x6A));
            titleBackgroundLight = new ColorUIResource(new Color(0xA6,0xCA,0xF0));
            unselectedTitleBackground = new ColorUIResource(new Color(0x81,0x81,0x81));

        }
        // Null values left by the non-classic branches are passed to putPrefixed as they are.
        putPrefixed(d,plafName, new Object[] {
            ".titleBackground",  titleBackground,
            ".titleBackgroundLight",  titleBackgroundLight,
            ".titleForeground",  titleForeground ,
            ".unselectedTitleBackground",  unselectedTitleBackground,
            ".titleStyle",  titleStyle,
            ".unselectedTitleForeground",  unselectedTitleForeground });
        // When StringUtils has no flags, this replaces the style args with a one-element array.
        // That array is non-null, so a later title install takes the sArgs != null path, and
        // installModernDefaults will not seed flags.
        if (StringUtils.getFlags() == null) {
            ClassicColors.setStyleArgs(new String[1]);
        }
    }

    protected void installSectionHeaderDefaults(UIDefaults d, Pallet p) {
        super.installSectionHeaderDefaults(d, p);
        putPrefixed(d, "SectionHeader", new Object[] {
            ".foreground",  new ColorUIResource(Color.BLACK),
            ".background",  new ColorUIResource(255,255,255) });
        // The gradient begin matches the white background set just above. The single-int
        // constructor reads its argument as packed RGB with full alpha.
        d.put("SectionHeader.gradientBegin", new ColorUIResource(255,255,255));
        d.put("SectionHeader.gradientEnd", new ColorUIResource(12111845));

    }
    protected void installTabbedPaneDefaults(UIDefaults d, Pallet p) {
        super.installTabbedPaneDefaults(d, p);
        putPrefixed(d, "TabbedPane", new Object[] {
            ".foreground", p.foreground() });
    }
    protected void installToolBarButtonDefaults(UIDefaults d, Pallet p) {
        super.installToolBarButtonDefaults(d, p);
        // These four values are fixed and do not depend on p.
        putPrefixed(d, "ToolBarButton", new Object[] {
            ".lightest", new ColorUIResource(220,220,220),
            ".lighter", new ColorUIResource(225,225,225),
            ".darker", new ColorUIResource(205,205,205),
            ".darkest", new ColorUIResource(175,175,175) });
        // Reads back the ToolBarButton entries stored just above, so this must follow that
        // putPrefixed call. If those keys were absent, get would return null, and putting null
        // removes the ChartMenu key.
        d.put("ChartMenu.gradientBegin", d.get("ToolBarButton.lighter"));
        d.put("ChartMenu.gradientEnd", d.get("ToolBarButton.darker"));
    }
    protected void installToolTipDefaults(UIDefaults d, Pallet p) {
        super.installToolTipDefaults(d, p);
        // The line border plus the empty border gives insets of 3 pixels on each side, 1 for the
        // line and 2 for padding.
        putPrefixed(d, "ToolTip", new Object[] {
            ".background",  p.focus(),
            ".foreground",  p.foreground(),
            ".border", BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(99,130,191)), BorderFactory.createEmptyBorder(2,2,2,2)) });
    }
    protected void installModernDefaults(UIDefaults d)
    {
        super.installModernDefaults(d);
        // ModernLink below holds an equal but separate Color object, so changing one value leaves
        // the other as it is.
        d.put("ModernSystemblue", new Color(6,123,196));
        d.put("LoginMoreOptionPanelPaper.background", new Color(235, 217, 220));
        // Read before any of the puts below and tested only at the end of this method.
        String[] sArgs = ClassicColors.getStyleArgs();
        d.put("LoginMoreOptionPanel.background", Color.WHITE);
        d.put("ModernTextFieldWaterMark.foreground", new Color(0X99, 0X99, 0X99));
        d.put("ModernTextField.foreground", Color.BLACK);
        d.put("ModernTextFieldCursor.foreground", Color.BLACK);
        d.put("ModernsmallButton.background", new Color(0XCC, 0XCC, 0XCC));
        d.put("LoginToggleButton.background", new Color(117, 117, 117));
        d.put("LoginToggleButtonunselected.foreground", new Color(136, 146, 136));
        d.put("LoginToggleButtonselected.foreground", Color.WHITE);
        d.put("ModernprimaryText.foreground", Color.BLACK);
        d.put("ModernsecondaryText.foreground", new Color(0X44, 0X44, 0X44));
        d.put("login.foreground", new Color(0X44, 0X44, 0X44));
        d.put("LoginLanguageSelection.background", Color.WHITE);
        d.put("LoginLanguageSelectionSelected.background", new Color(204, 228, 243));
        d.put("ModernlanguageBottomPanel.foreground", new Color(0X99, 0X99, 0X99));
        // Only this translucent colour goes through ColorUtils.applyAlphaPolicy; the divider
        // colour below is stored directly.
        d.put("ModernlanguageBottomPanel.border",  ColorUtils.applyAlphaPolicy(new Color(0, 0, 0, 42)));
        d.put("LoginAuthenticationScreen.background", new Color(238, 238, 238));
        d.put("LoginAuthenticationSMS.foreground", Color.BLACK);
        d.put("ModernauthenticationSmsCancelButton.background", new Color(0XCC, 0XCC, 0XCC));
        d.put("ModernreadOnlyTextArea.foreground", new Color(0X66, 0X66, 0X66));
        d.put("ModernLaucherText.foreground", Color.BLACK);
        d.put("ModernauthenticationSmsHelp.foreground", new Color(0X66, 0X66, 0X66));
        d.put("LoginAuthenticationSMSInstruction.foreground", new Color(0X66, 0X66, 0X66));
        d.put("ModernLink.foreground", new Color(6,123,196));
        d.put("ModernonScreenKeyboard.background", Color.WHITE);
        // The float constructor scales alpha by 255 and rounds, so 0.16 gives 41, one below the 42
        // used for the border above.
        d.put("ModernDialogDefaultdivider.foreground", new Color(0,0,0,.16f));
        d.put("ModernLogindefaultLive.backgroundimage", KeyboardIcons.LIVE_BACKGROUND_IMAGE);
        d.put("ModernLogindefaultPaper.backgroundimage", KeyboardIcons.PAPER_BACKGROUND_IMAGE);
        d.put("ModernIBLogo", KeyboardIcons.LOGO);
        // Most icons are scaled to Dimens.iconSize(). If that returned 16, the caps-lock icon
        // below would be 20, the language icon 32 and the two logo icons 48.
        d.put("ModernLoginusernameIcon", KeyboardIcons.USERNAME_ICON.scaled(Dimens.iconSize()));
        d.put("ModernLoginpasswordIcon", KeyboardIcons.PASSWORD_ICON.scaled(Dimens.iconSize()));
        d.put("ModernLoginshowpasswordIcon", KeyboardIcons.SHOW_PASSWORD_ICON.scaled(Dimens.iconSize()));
        d.put("ModernLoginhidepasswordIcon", KeyboardIcons.HIDE_PASSWORD_ICON.scaled(Dimens.iconSize()));
        d.put("ModernlanguageSelectedIcon", KeyboardIcons.LANGUAGE_SELECTED_ICON.scaled(Dimens.iconSize()));
        d.put("ModernMorePanelExpandIcon", KeyboardIcons.MORE_PANEL_EXPAND_ICON.scaled(Dimens.iconSize()));
        d.put("ModernMorePanelCollapseIcon", KeyboardIcons.MORE_PANEL_COLLAPSE_ICON.scaled(Dimens.iconSize()));
        d.put("ModernMorePanelRightExpandIcon", KeyboardIcons.MORE_PANEL_RIGHT_EXPAND_ICON.scaled(Dimens.iconSize()));
        d.put("ModernMorePanelRightCollapseIcon", KeyboardIcons.MORE_PANEL_RIGHT_COLLAPSE_ICON.scaled(Dimens.iconSize()));
        d.put("ModernhelpIcon", KeyboardIcons.HELP_ICON.scaled(Dimens.iconSize()));
        d.put("ModerninfoIcon", KeyboardIcons.INFO_ICON.scaled(Dimens.iconSize()));
        d.put("ModernreadonlyIcon", KeyboardIcons.READ_ONLY_ICON.scaled(Dimens.iconSize()));
        d.put("ModernonScreenKeyboardunselected", KeyboardIcons.KEYBOARD_UNSELECTED_ICON.scaled(Dimens.iconSize()));
        d.put("ModernonScreenKeyboardselected", KeyboardIcons.KEYBOARD_SELECTED_ICON.scaled(Dimens.iconSize()));
        // These two icons, the background images, the logo and the key notification icon are
        // stored unscaled.
        d.put("ModernKeyboardshift", KeyboardIcons.KEYBOARD_SHIFT_ICON);
        d.put("ModernKeyboardspecialChar", KeyboardIcons.KEYBOARD_SPECIAL_CHAR_ICON);
        d.put("ModernLogincaplock", KeyboardIcons.CAPS_LOCK_ICON.scaled(Dimens.iconSize() + 4));
        d.put("LoginsearchIcon", KeyboardIcons.SEARCH_ICON.scaled(Dimens.iconSize()));
        d.put("LoginlanguageIcon", KeyboardIcons.LANGUAGE_ICON.scaled(Dimens.iconSize() * 2));
        d.put("LoginprologoIcon", KeyboardIcons.PRO_LOGO_ICON.scaled(Dimens.iconSize() * 3));
        d.put("LoginlitelogoIcon", KeyboardIcons.LITE_LOGO_ICON.scaled(Dimens.iconSize() * 3));
        d.put("LoginibkeyNotificationIcon", KeyboardIcons.KEY_NOTIFICATION_ICON);
        // Flags are seeded only when the style args read at the top were null. A non-null flags
        // array then stops installTitleDefaults from replacing the style args, since it checks
        // them through getFlags.
        if (sArgs == null) StringUtils.setFlags(new String[4]);

    }
    /**
     * oColor is the key prefix. The four bevel keys are written after the component defaults, so
     * they replace any values the base step stored under the same keys.
     */
    protected void installBevelDefaults(UIDefaults d, Pallet p, String oColor)
    { 
            super.installComponentDefaults(d, p, oColor);
        // inverted bevel: the light edges take the darkest shades
        d.putDefaults( new Object[] {
                oColor + ".light", p.darkest(),
                oColor + ".highlight", p.darker(),
                 oColor + ".shadow", p.lighter(),
            oColor + ".darkShadow", p.lightest() });
    }
}
