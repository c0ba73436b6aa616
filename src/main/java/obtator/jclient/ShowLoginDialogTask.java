/*
 * Queued by LoginPresenter.onLockout: shows the password-lockout notice over the current view's
 * window, with EnableLoginTask as the callback when it closes.
 */
package obtator.jclient;

import obtator.jauthentication.PasswordNoticeFrame;

class ShowLoginDialogTask implements Runnable {

    final LoginPresenter presenter;

    ShowLoginDialogTask(LoginPresenter m) {
        this.presenter = m;
    }

    @Override
    public void run() {
        PasswordNoticeFrame.showPasswordLockoutNotice(this.presenter.getPanel().getWindow(), new EnableLoginTask(this));
    }
}
