/*
 * Shows an error dialog over the current login view's window after a login fails because of
 * auto-update timing; LoginPresenter.setOffline starts it through StringUtils.runAsync. The
 * message names the product and comes in two forms: a variant for the nightly or beta update
 * channel, which takes the product name twice, and a plain one for any other channel.
 */
package obtator.jclient;

import javax.swing.JOptionPane;

import jclient.LauncherProperties;
import obtator.autoupdate.AutoUpdateRunner;
import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;

class AutoUpdateFailureTask implements Runnable {

    final LoginPresenter presenter;

    AutoUpdateFailureTask(LoginPresenter m) {
        this.presenter = m;
    }

    @Override
    public void run() {
        int[] guard = ManagedDialog.getGuardState();
        String productName = LauncherProperties.getProductName();
        boolean condition = StringUtils.isEmpty(productName);
        // An empty product name becomes the word "application" before it is put into either
        // message.
        if (guard == null) {
            if (condition) {
                productName = "application";
            }
            condition = AutoUpdateRunner.isNightlyChannel();
        }
        String message;
        // Nightly goes straight to the channel variant without the beta check. A channel that is
        // neither nightly nor beta shows the plain message and returns.
        channelCheck: {
            if (guard == null) {
                if (condition) {
                    break channelCheck;
                }
                condition = AutoUpdateRunner.isBetaChannel();
            }
            if (!condition) {
                message = Messages.get("Obtator_login_failed_due_to_timing_of_auto_updates_error", productName);
                JOptionPane.showMessageDialog(this.presenter.getPanel().getWindow(), message, "", 0);
                return;
            }
        }
        message = Messages.get("Obtator_login_failed_due_to_timing_of_auto_updates_error_beta_nightly", productName, productName);
        // When the guard state is non-null, the plain message replaces the variant.
        if (guard != null) {
            message = Messages.get("Obtator_login_failed_due_to_timing_of_auto_updates_error", productName);
        }
        JOptionPane.showMessageDialog(this.presenter.getPanel().getWindow(), message, "", 0);
    }
}
