package obtator.security;

import obtator.jclient.login.LoginSession2;
import obtator.jutils.StringUtils;

/**
 * JVM display / rendering configuration applied through system properties.
 */
public class DisplaySettings {

    // ─── Args ────────────────────────────────────────────────────────────────

    /** Array set through {@link #setArgs(String[])}; its presence changes the display setup. */
    private static String[] args;

    static {
        // args is still null here, so this does not run
        if (getArgs() != null) {
            setArgs(new String[1]);
        }
    }

    // ─── Constructor ─────────────────────────────────────────────────────────

    private DisplaySettings() {
        // static-only class
    }


    /**
     * Allows restricted headers to be set on HTTP requests.
     */
    public static void allowRestrictedHeaders() {
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true"); // allow restricted headers in HTTP requests
    }

    /**
     * Configures JVM display (UI scale, anti-aliasing) according to:
     * <ul>
     *   <li>Whether UI scaling is supported.</li>
     *   <li>The {@code Logon.os_titlebar} login config flag.</li>
     * </ul>
     */
    public static void configureDisplay() {
        // These properties are read when the UI toolkits start, so this must run before any window
        // is created.
        String[] args         = getArgs();
        final boolean uiScaleSupported = StringUtils.isUiScaleSupported();

        boolean useOsTitleBar = uiScaleSupported;
        // With no args and no UI scaling support, scaling is turned off and only anti-aliasing is
        // set; prism.allowhidpi is never set on this path.
        if (args == null) {
            if (!uiScaleSupported) {
                System.setProperty("sun.java2d.uiScale.enabled", "false"); // prevent JVM from scaling up the screen size
                System.setProperty("awt.useSystemAAFontSettings", "on");  // allow anti-aliasing for fonts
                System.setProperty("swing.aatext", "true");               // allow anti-aliasing for fonts
                return;
            }
            // The login config is consulted only when args is null; with args set,
            // uiScaleSupported alone decides.
            useOsTitleBar = isOsTitlebarEnabled();
        }

        if (useOsTitleBar) {
            // Leave the JVM's scaling defaults alone.
        } else {
            System.setProperty("prism.allowhidpi", "true");       // allow high dpi
            if (args != null) {
                // This replaces StringUtils' args, not this class's; java2d scaling is disabled
                // here only when args is set.
                StringUtils.setArgs(new String[4]);
                System.setProperty("sun.java2d.uiScale.enabled", "false"); // prevent JVM from scaling up the screen size
            }
        }

        System.setProperty("awt.useSystemAAFontSettings", "on");  // allow anti-aliasing for fonts
        System.setProperty("swing.aatext", "true");               // allow anti-aliasing for fonts
    }

    // ─── Private helpers ─────────────────────────────────────────────────────

    /**
     * Returns {@code true} when the login config requests OS title-bar usage.
     */
    private static boolean isOsTitlebarEnabled() {
        String[] args = getArgs();
        // Only called while args is null, so this returns false exactly when no login params are
        // loaded.
        if (args == null && LoginSession2.getLoginParams() == null) {
            return false;
        }
        return LoginSession2.getLoginParams().getConfig().getBoolean("Logon", "os_titlebar", false);
    }

    // ─── Args accessors ───────────────────────────────────────────────────────

    public static void setArgs(final String[] args) {
        DisplaySettings.args = args;
    }

    public static String[] getArgs() {
        return args;
    }
}
