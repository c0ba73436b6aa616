/*
 * Reacts to SSO link outcomes by opening a resolved URL in the browser or showing a link-failed
 * dialog. It can stay silent on white-labeled installs when constructed with skipOnWhiteLabel.
 */
package feature.ssoserver;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.jauthentication.AuthDialogs2;
import obtator.jutils.BrowserOpener;
import obtator.jutils.DialogUtils;
import obtator.trader.common.tag.MessageTags;

public class SsoLinkHandler implements SsoLinkListener {

    private static final Logger log = LogManager.getLogger(SsoLinkHandler.class);
    private final boolean skipOnWhiteLabel;

    public SsoLinkHandler(boolean skipOnWhiteLabel) {
        this.skipOnWhiteLabel = skipOnWhiteLabel;
    }

    @Override
    public void browseResolvedUrl(Properties loginCreds, String resolvedUrl) {
        try {
            BrowserOpener.open(resolvedUrl, true);
        } catch (Exception e) {
            log.warn("Failed to browse successfully resolved sso url: {}", resolvedUrl, e);
        }
    }

    @Override
    public void onOpenFailed(String url) {
        // When called from PreLogonSsoAuthenticator, url holds a failure message such as
        // MSG_NO_CONTEXT. When guard is null, skipOnWhiteLabel is set and the install is
        // white-labeled, the failure is only logged.
        final String[] guard = PreLogonSsoAuthenticator.getGuard();
        log.info("Failed opening sso link: {}", url);
        if (guard == null) {
            if (skipOnWhiteLabel && InstallerType.getInstance().isInstall4jWhiteLabeled()) {
                return;
            }
        }
        showFailureMessage();
    }

    /**
     * Protected so that a subclass can change how the failure is shown; SSO_LINK_FAILED supplies
     * both the title and the message text.
     */
    protected void showFailureMessage() {
        DialogUtils.showDialog(AuthDialogs2.findParentWindow(),
            MessageTags.SSO_LINK_FAILED.getDisplayName(),
            MessageTags.SSO_LINK_FAILED.getDisplayName(),
            0);
    }
}
