/*
 * Checks whether the login URL is reachable and shows the outcome on the owner's WAN label. The
 * constructor shows the checking message, prepares the window, reloads the URL configuration and
 * sends a request, passing itself as the Runnable. run shows success or failure. After success,
 * WanSuccessTask hides the label through a 3000 ms timer. After failure, a click on the label is
 * handled by onFailureClicked. Every change to handled triggers the owner's refreshState.
 */
package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.util.Optional;

import obtator.jclient.login.LoginSettings;
import obtator.jclient.login.UrlLoginConnection;
import obtator.jutils.thread.Snoozer2;
import obtator.trader.common.url.UrlConfig;
import obtator.trader.common.url.UrlRequest;

class WanConnectionCheck implements Runnable {
  boolean isHandled() {
    return handled;
  }

  private Snoozer2 timeout;
  private boolean handled;
  private MouseAdapter clickListener;

  AbstractLoginDialog.WanMessage message;
  final BaseLoginWindow owner;

  WanConnectionCheck(BaseLoginWindow owner) {
    this.owner = owner;
    showMessage(AbstractLoginDialog.WanMessage.CHECKING);
    owner.wanLabel.setVisible(true);
    owner.prepareWan();
    UrlConfig.checkAvailable();
    UrlConfig.reload();
    // The selected profile item is used; when nothing is selected, the first entry of
    // LoginSettings.URL_OPTIONS is used instead.
    UrlLoginConnection loginUrl = Optional.ofNullable((UrlLoginConnection) owner.profileBox.getSelectedItem())
        .orElse((UrlLoginConnection) LoginSettings.URL_OPTIONS.get(0));
    UrlConfig.send(this, new UrlRequest(loginUrl, false), null);
  }

  @Override
  public void run() {
    int[] guard = ManagedDialog.getGuardState();
    if (guard == null) {
      // A check that is no longer the owner's current wanCheck, or whose label is hidden, does
      // nothing, so the result of a replaced check can't overwrite the label.
      if (this != owner.wanCheck || !owner.wanLabel.isVisible()) {
        return;
      }

      if (UrlConfig.checkAvailable()) {
        showMessage(AbstractLoginDialog.WanMessage.SUCCESS);
        // The timer is kept so that clearTimer can cancel it when another message is shown.
        timeout = Snoozer2.snoozeRepeatedly(3000, new WanSuccessTask(this));
        return;
      }

      showMessage(AbstractLoginDialog.WanMessage.FAILURE);
    }

    // The listener is stored so that clearTimer and onFailureClicked can remove it again.
    owner.wanLabel.addMouseListener(clickListener = new ClickRunListener(this));
  }

  final void onFailureClicked() {
    int[] guard = ManagedDialog.getGuardState();
    owner.wanLabel.removeMouseListener(clickListener);
    // Clicking a failure message unticks storeBox, disables the profile box, focuses storeBox and
    // marks the check handled. The label is hidden in every case.
    if (guard == null && message == AbstractLoginDialog.WanMessage.FAILURE) {
      owner.storeBox.setSelected(false);
      owner.profileBox.setEnabled(false);
      owner.storeBox.requestFocus();
      setHandled(true);
    }

    this.hide();
  }

  private void showMessage(AbstractLoginDialog.WanMessage message) {
    // Clearing first drops any click listener and pending timer left over from an earlier message.
    clearTimer();
    this.message = message;
    owner.wanLabel.setText(message.message());
    owner.wanLabel.setToolTipText(message.tooltip());
    owner.wanMessageGuard.reset();
    owner.wanLabel.setIcon(message.icon());
    // Only SUCCESS counts as handled here.
    setHandled(message == AbstractLoginDialog.WanMessage.SUCCESS);
  }

  private void setHandled(boolean isHandled) {
    handled = isHandled;
    owner.refreshState();
  }

  final void hide() {
    owner.wanLabel.setVisible(false);
  }

  final void clearTimer() {
    owner.wanLabel.removeMouseListener(clickListener);
    clickListener = null;
    Snoozer2.cancel(timeout);
    timeout = null;
  }
}
