/*
 * Queued by LoginPresenter.onError: sets the error text as the status of whatever view getPanel
 * returns when the task runs.
 */
package obtator.jclient;

class ShowMessageTask implements Runnable {

    final LoginPresenter presenter;

    final String error;

    ShowMessageTask(LoginPresenter m, String error) {
        this.presenter = m;
        this.error = error;
    }

    @Override
    public void run() {
        this.presenter.getPanel().setStatus(this.error);
    }
}
