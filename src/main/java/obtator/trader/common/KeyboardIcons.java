/*
 * A fixed set of named icons: the constructor is private, so the constants here are the only
 * instances. All of them are built together, in declaration order, the first time the class is
 * used, and each one passes only its resource name to CachedImageIcon. Callers take an icon at
 * natural size through the inherited members, or at another size through scaled.
 */
package obtator.trader.common;

import javax.swing.Icon;

/**
 * The icons and images of the launcher, each loaded by name from the images/ resources at its
 * natural size.
 */
public final class KeyboardIcons extends CachedImageIcon {

    public static final KeyboardIcons WARNING = new KeyboardIcons("warning");
    public static final KeyboardIcons NEED_SSL = new KeyboardIcons("need_ssl");
    public static final KeyboardIcons APP_LOGO = new KeyboardIcons("app_logo");
    /**
     * APP_ICON and AppIcon below are separate instances built from the same name "app_icon";
     * changing the resource affects both.
     */
    public static final KeyboardIcons APP_ICON = new KeyboardIcons("app_icon");
    public static final KeyboardIcons WINDOW_ICON = new KeyboardIcons("window_icon");
    public static final KeyboardIcons AppIcon = new KeyboardIcons("app_icon");
    public static final KeyboardIcons LOGO = new KeyboardIcons("logo");
    public static final KeyboardIcons BRAND_LOGO = new KeyboardIcons("brand_logo");
    public static final KeyboardIcons DEFAULT_ICON = new KeyboardIcons("default_icon");
    public static final KeyboardIcons DEFAULT_PUSH_IN = new KeyboardIcons("push_in");
    public static final KeyboardIcons DEFAULT_PUSH_OUT = new KeyboardIcons("push_out");
    public static final KeyboardIcons normalIcon = new KeyboardIcons("toggle_normal");
    public static final KeyboardIcons selectedIcon = new KeyboardIcons("toggle_selected");
    public static final KeyboardIcons icons = new KeyboardIcons("notice");
    public static final KeyboardIcons A = new KeyboardIcons("security_device");
    /**
     * SHIFT and KEYBOARD_SHIFT_ICON are separate instances built from the same name
     * "keyboard_shift", so they resolve to one resource.
     */
    public static final KeyboardIcons SHIFT = new KeyboardIcons("keyboard_shift");
    public static final KeyboardIcons SYMBOLS = new KeyboardIcons("keyboard_symbols");
    public static final KeyboardIcons SetupIcon = new KeyboardIcons("setup");
    public static final KeyboardIcons CloseIcon = new KeyboardIcons("close");
    public static final KeyboardIcons NoConnectionIcon = new KeyboardIcons("no_connection");
    /**
     * The splash images share the "splash_" prefix; the names read "private", "public" and
     * "gateway".
     */
    public static final KeyboardIcons PrivateSplashFallbackImage = new KeyboardIcons("splash_private");
    public static final KeyboardIcons PublicSplashFallbackImage = new KeyboardIcons("splash_public");
    public static final KeyboardIcons GatewaySplashImage = new KeyboardIcons("splash_gateway");
    /**
     * Theme pair: each name is "theme_" plus the theme.
     */
    public static final KeyboardIcons DARK_ICON = new KeyboardIcons("theme_dark");
    public static final KeyboardIcons LIGHT_ICON = new KeyboardIcons("theme_light");
    public static final KeyboardIcons COMPETITION_ICON = new KeyboardIcons("competition");
    public static final KeyboardIcons LIVE_BACKGROUND_IMAGE = new KeyboardIcons("background_live");
    public static final KeyboardIcons PAPER_BACKGROUND_IMAGE = new KeyboardIcons("background_paper");
    public static final KeyboardIcons KEYBOARD_SHIFT_ICON = new KeyboardIcons("keyboard_shift");
    public static final KeyboardIcons KEYBOARD_SPECIAL_CHAR_ICON = new KeyboardIcons("keyboard_special_char");
    public static final KeyboardIcons KEY_NOTIFICATION_ICON = new KeyboardIcons("key_notification");
    public static final KeyboardIcons REMOVE_ICON = new KeyboardIcons("remove");
    public static final KeyboardIcons USERNAME_ICON = new KeyboardIcons("username");
    /**
     * The username, password, show and hide entries are separate resources, so each state needs
     * its own image file.
     */
    public static final KeyboardIcons PASSWORD_ICON = new KeyboardIcons("password");
    public static final KeyboardIcons SHOW_PASSWORD_ICON = new KeyboardIcons("show_password");
    public static final KeyboardIcons HIDE_PASSWORD_ICON = new KeyboardIcons("hide_password");
    public static final KeyboardIcons LANGUAGE_SELECTED_ICON = new KeyboardIcons("language_selected");
    /**
     * Expand and collapse come in pairs, with a plain and a "right" variant of each.
     */
    public static final KeyboardIcons MORE_PANEL_EXPAND_ICON = new KeyboardIcons("more_expand");
    public static final KeyboardIcons MORE_PANEL_COLLAPSE_ICON = new KeyboardIcons("more_collapse");
    public static final KeyboardIcons MORE_PANEL_RIGHT_EXPAND_ICON = new KeyboardIcons("more_right_expand");
    public static final KeyboardIcons MORE_PANEL_RIGHT_COLLAPSE_ICON = new KeyboardIcons("more_right_collapse");
    public static final KeyboardIcons HELP_ICON = new KeyboardIcons("help");
    public static final KeyboardIcons INFO_ICON = new KeyboardIcons("info");
    public static final KeyboardIcons READ_ONLY_ICON = new KeyboardIcons("read_only");
    public static final KeyboardIcons KEYBOARD_UNSELECTED_ICON = new KeyboardIcons("keyboard_unselected");
    public static final KeyboardIcons KEYBOARD_SELECTED_ICON = new KeyboardIcons("keyboard_selected");
    public static final KeyboardIcons CAPS_LOCK_ICON = new KeyboardIcons("caps_lock");
    public static final KeyboardIcons SEARCH_ICON = new KeyboardIcons("search");
    public static final KeyboardIcons LANGUAGE_ICON = new KeyboardIcons("language");
    public static final KeyboardIcons PRO_LOGO_ICON = new KeyboardIcons("pro_logo");
    public static final KeyboardIcons LITE_LOGO_ICON = new KeyboardIcons("lite_logo");
    public static final KeyboardIcons INVALID_CHARACTER = new KeyboardIcons("invalid_character");
    public static final KeyboardIcons PASSKEY_ICON = new KeyboardIcons("passkey");
    public static final KeyboardIcons AUTH_IMAGE = new KeyboardIcons("auth_phone");

    /**
     * Private, so no other class can add an icon.
     */
    private KeyboardIcons(final String name) {
        super(name);
    }

    /** The icon at the given size. */
    public Icon scaled(final int size) {
        // Asks the inherited withSize for the given size and returns that result's Swing Icon; the
        // natural-size constant itself is left unchanged.
        return withSize(size).getIcon();
    }
}
