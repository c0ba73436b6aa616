/*
 * Restores the login UI after a final disconnect; LoginPresenter.setAuthenticated queues it on the
 * event queue. The visible flag decides whether the login window is shown again. Apart from one
 * early return, the welcome screen is then hidden, inputs are re-enabled and the panel itself is
 * enabled.
 */
package obtator.jclient;

import obtator.feature.welcome.WelcomeScreen;

class FinalDisconnectTask implements Runnable {

    final LoginPresenter presenter;

    /**
     * True asks for the login window to be made visible again. onMessage passes false after a
     * disconnect by design.
     */
    final boolean visible;

    FinalDisconnectTask(LoginPresenter m, boolean visible) {
        this.presenter = m;
        this.visible = visible;
    }

    @Override
    public void run() {
        int[] guard = ManagedDialog.getGuardState();
        LoginPresenter loginPresenter;
        if (guard == null) {
            if (this.visible) {
                if (LoginPresenter.finalAuthStateOf(this.presenter) != null) {
                    if (guard == null) {
                        // An enabled auth session with no active read-only session is disabled
                        // instead. The task then returns before the welcome screen is hidden or
                        // the panel is re-enabled.
                        if (LoginPresenter.finalAuthStateToCheck(this.presenter).isEnabled()) {
                            if (guard == null) {
                                if (!this.presenter.hasActiveSession()) {
                                    LoginPresenter.finalAuthStateToDisable(this.presenter).setEnabled(false);
                                    return;
                                } else {
                                    loginPresenter = this.presenter;
                                }
                            } else {
                                loginPresenter = this.presenter;
                            }
                        } else {
                            loginPresenter = this.presenter;
                        }
                    } else {
                        loginPresenter = this.presenter;
                    }
                } else {
                    loginPresenter = this.presenter;
                }
                // Reached when there is no auth session, the session is disabled, or a read-only
                // session is active. In the last case getPanel gives that session's view.
                loginPresenter.getPanel().getWindow().setVisible(true);
            }
            // Hidden even when visible is false, so the welcome screen does not stay over the
            // form.
            WelcomeScreen.hide();
            this.presenter.getPanel().setInputsEnabled(true);
        }
        this.presenter.getPanel().setEnabled(true);
    }
}
