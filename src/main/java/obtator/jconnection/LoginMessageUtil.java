/*
 * isLoginCancelled compares a result text with the current display text of LOGIN_CANCELLED, so the
 * check follows whatever the bundle yields. A null text never counts as a cancel.
 */
package obtator.jconnection;

import obtator.trader.common.tag.BundleTag;

/**
 * Texts of login results that need special handling.
 */
public final class LoginMessageUtil {
    /** The result text of a login the user cancelled. */
    public static final BundleTag LOGIN_CANCELLED = new BundleTag("Login_cancelled");

    private LoginMessageUtil() {
    }

    public static boolean isLoginCancelled(String text) {
        return text != null && text.equals(LOGIN_CANCELLED.getDisplayName());
    }
}
