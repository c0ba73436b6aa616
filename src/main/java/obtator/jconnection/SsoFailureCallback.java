/*
 * SSO link handler that runTask uses. Whether the link fails to open or resolves to a URL, the
 * superclass handling runs first, then the continuation runs through StringUtils.runSafely, and
 * finally the session tokens are cleared. A failure is shown as a login-failed error dialog over
 * the authentication parent window.
 */
package obtator.jconnection;

import java.util.Properties;

import javax.swing.JOptionPane;

import feature.ssoserver.SsoLinkHandler;
import obtator.jauthentication.AuthDialogs2;
import obtator.jauthentication.AuthenticationHandler;
import obtator.ji18n.Messages;
import obtator.jutils.DialogUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.MessageTags;

class SsoFailureCallback extends SsoLinkHandler {

    final Runnable onDone;

    SsoFailureCallback(boolean silent, Runnable onDone) {
        super(silent);
        this.onDone = onDone;
    }

    @Override
    public void onOpenFailed(String error) {
        AbstractLoginConnection.LOG.info("NONBRSTOP sso failed: {}", error);
        super.onOpenFailed(error);
        StringUtils.runSafely(onDone);
        AuthenticationHandler.clearSessionTokens();
    }

    @Override
    public void browseResolvedUrl(Properties params, String logonContext) {
        super.browseResolvedUrl(params, logonContext);
        StringUtils.runSafely(onDone);
        AuthenticationHandler.clearSessionTokens();
    }

    @Override
    protected void showFailureMessage() {
        DialogUtils.showDialog(AuthDialogs2.findParentWindow(),
                Messages.get("Login_failed"),
                MessageTags.LOGIN_FAILED.getDisplayName(), JOptionPane.ERROR_MESSAGE);
    }
}
