/*
 * Callback that runs when the password-lockout notice closes; ShowLoginDialogTask creates it. It
 * clears the connection-requested flag. Then it either disables an enabled auth session and stops
 * there, or makes the login window visible again with its inputs enabled.
 */
package obtator.jclient;

class EnableLoginTask implements Runnable {

    final ShowLoginDialogTask parent;

    EnableLoginTask(ShowLoginDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        int[] guard = ManagedDialog.getGuardState();
        // Cleared first, so both outcomes leave the presenter marked as not requesting a
        // connection.
        LoginPresenter.updateConnectionRequested(this.parent.presenter, false);
        LoginPresenter loginPresenter;
        if (guard == null) {
            if (LoginPresenter.authStateOf(this.parent.presenter) != null) {
                if (guard == null) {
                    // An enabled auth session takes precedence: disabling it ends the task without
                    // reopening the login form.
                    if (LoginPresenter.authStateToCheck(this.parent.presenter).isEnabled()) {
                        LoginPresenter.authStateToDisable(this.parent.presenter).setEnabled(false);
                        return;
                    } else {
                        loginPresenter = this.parent.presenter;
                    }
                } else {
                    loginPresenter = this.parent.presenter;
                }
            } else {
                loginPresenter = this.parent.presenter;
            }
        } else {
            loginPresenter = this.parent.presenter;
        }
        // Reached when there is no auth session or it is already disabled. getPanel may return a
        // read-only session's view here.
        loginPresenter.getPanel().getWindow().setVisible(true);
        loginPresenter.getPanel().setInputsEnabled(true);
    }
}
