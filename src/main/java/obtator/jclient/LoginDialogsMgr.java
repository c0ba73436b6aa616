/*
 * Static manager for a single SplashScreen that hosts another window's contents as the login
 * dialog. The enabled flag is computed once at class load, from an unset gateway bridge and an
 * installer that is not Install4j white-labeled. Showing is deferred through
 * StringUtils.invokeLater. The last window shown with visible settings and those settings are
 * remembered, for the identity check in isLoginDialog and for disposal.
 */
package obtator.jclient;

import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.ibgconnect.GatewayBridgeRegistry;
import obtator.jtscomponents.BackgroundPainter;
import obtator.jtscomponents.PanelSettings;
import obtator.jutils.StringUtils;
import obtator.trader.common.KeyboardIcons;

/**
 * Manages the container window that hosts the login dialog contents.
 */
public class LoginDialogsMgr {
    private static final Logger logger = LogManager.getLogger(LoginDialogsMgr.class);
    /**
     * Fixed for the life of the class, so later changes to the bridge or installer type do not
     * affect it.
     */
    private static final boolean enabled = isLoginDialogEnabled();
    private static SplashScreen loginDialog;
    private static Window dialogWindow;
    private static PanelSettings dialogAttribs;

    public static BackgroundPainter getLoginDialog() {
        return loginDialog;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLoginDialog(Window window) {
        // Compares by identity with the window last shown using visible settings, and stays false
        // until a dialog exists.
        return isEnabled() && (loginDialog == null ? false : dialogWindow == window);
    }

    /**
     * In the login dialog the ad sits bottom-left, in the picture pane left of the form.
     */
    public static boolean isLeftAligned() {
        return isEnabled();
    }

    public static boolean isLoginDialogVisible() {
        return isEnabled() && (loginDialog == null ? false : loginDialog.isVisible());
    }

    public static void showLoginDialog(final Window window, final PanelSettings attribs) {
        // Work is queued rather than done inline, so the dialog state changes only when the queued
        // task runs.
        StringUtils.invokeLater(() -> showLoginDialogNow(window, attribs));
    }

    private static void showLoginDialogNow(Window window, PanelSettings attribs) {
        boolean isEnabled = LoginDialogsMgr.isEnabled();
        // A disabled manager or a null argument falls through to the warning below.
        if (isEnabled && window != null && attribs != null) {
            if (loginDialog == null) {
                loginDialog = createLoginDialog();
            }

            logger.trace("{}, attribs={}", window.getClass().getName(), attribs);

            // Content is set and repacked only for visible settings; hiding leaves the previous
            // content in place.
            if (attribs.getVisible()) {
                dialogWindow = window;
                dialogAttribs = attribs;
                loginDialog.setContent(window, attribs);
                 // now the size of the content is known so pack again
                loginDialog.repack();
            }

            // The branches below reduce to this: visible settings with a hidden dialog show it and
            // return, visible settings with a shown dialog change nothing, and invisible settings
            // hide it.
            isEnabled = attribs.getVisible();
            if (isEnabled) {
                isEnabled = loginDialog.isVisible();
                if (!isEnabled) {
                    loginDialog.setVisible(true);
                    return;
                }

                isEnabled = attribs.getVisible();
            } else {
                isEnabled = attribs.getVisible();
            }

            if (!isEnabled && !attribs.getVisible()) loginDialog.setVisible(false);
            } else
                logger.warn("LoginDialogsMgr: Login dialog or other contents cannot be added into universe container: content={}", window);
    }

    public static void disposeLoginDialog(Window window) {
        // Disposes only when the window is the hosted one and the remembered settings currently
        // report not visible; a null value counts as not disposable.
        if (isLoginDialog(window) && (dialogAttribs == null ? false : !dialogAttribs.getVisible()))
            loginDialog.dispose();
    }

    private static SplashScreen createLoginDialog() {
        SplashScreen loginDialog = new SplashScreen();
        // Called once per dialog, when it is first created on a show request.
        loginDialog.setIconImage(KeyboardIcons.APP_ICON.getImage());
        loginDialog.loadTagline();
        return loginDialog;
    }

    public static void hideLoginDialog() {
        if (isEnabled() && loginDialog != null) loginDialog.setVisible(false);
    }

    private static boolean isLoginDialogEnabled() {
        return GatewayBridgeRegistry.isBridgeUnset() && !InstallerType.getInstance().isInstall4jWhiteLabeled();
    }
}
