/*
 * Shows an informational dialog, parented on the window found by AuthDialogs2, when SSO is
 * unavailable or reports an error. Start notifications do nothing.
 */
package feature.ssoserver;

import feature.ssoserver.authenticator.SsoCallback;

import obtator.jauthentication.AuthDialogs2;
import obtator.jutils.MessageDialogs;
import obtator.trader.common.tag.MessageTags;

class SsoErrorReporter implements SsoCallback {
    @Override
    public void onStarted() {

    }

    @Override
    public void onUnavailable() {
        MessageDialogs.showInfo(AuthDialogs2.findParentWindow(), MessageTags.SSO_UNAVAILABLE.getDisplayName());

    }

    @Override
    public void onError(String message) {
        // The message argument is not shown; every error displays the same SSO_ERROR text.
        MessageDialogs.showInfo(AuthDialogs2.findParentWindow(), MessageTags.SSO_ERROR.getDisplayName());
    }
}
