/*
 * Error-style dialog that `ErrorDialog.showLoginError` shows after a failed login. It routes
 * activated hyperlinks by the fragment in their description: "#pass_reset" opens the
 * password-reset page, "#account_status" opens the account-status page, and anything else is
 * logged through the inherited logger.
 */
package obtator.jconnection;

import java.awt.Window;

import javax.swing.event.HyperlinkEvent;

import obtator.trader.common.url.UrlConfig;

class PasswordResetDialog extends ErrorDialog {
    PasswordResetDialog(final Window owner, final String title, final String msg) {
        super(owner, title, msg);
    }

    @Override
    protected void onHyperlink(final HyperlinkEvent e) {
        final boolean suspended = ShutdownAction.isSuspended();
        if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
            final String ref = e.getDescription();
            // When not suspended, "#pass_reset" is tested first, and `matches` is re-evaluated for
            // "#account_status" only if that test fails.
            boolean matches = ref.contains("#pass_reset");
            if (!suspended) {
                if (matches) {
                    UrlConfig.PASSWORD_RESET.open(getContentPane());
                    return;
                }
                matches = ref.contains("#account_status");
            }
            // When suspended, `matches` still holds the "#pass_reset" test. A matching link opens
            // the account-status page and then also reaches the log line.
            if (matches) {
                UrlConfig.ACCOUNT_STATUS.open(getContentPane());
                if (!suspended) {
                    return;
                }
            }
            logger.info("Unknown HyperlinkEvent in PaperAccountCreationPromptFrame");
        }
    }
}
