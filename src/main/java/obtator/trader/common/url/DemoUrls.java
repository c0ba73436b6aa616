/*
 * Answers one question from the registry: whether a demo auto-login address is set.
 */
package obtator.trader.common.url;

import obtator.jutils.StringUtils;

/**
 * URL settings of the demo log-in.
 */
public final class DemoUrls {

    /**
     * This registry key's value can come from the Jts.ini [Urls] section or from the server's misc
     * URLs, since both write through setSetting.
     */
    static final String AUTO_LOGIN_KEY = "demo_auto_login";

    private DemoUrls() {
    }

    /** True when the URL settings name a demo auto-login address. */
    public static boolean isAutoLoginEnabled() {
        return StringUtils.hasText(UrlRegistry.getInstance().getSetting(AUTO_LOGIN_KEY));
    }
}
