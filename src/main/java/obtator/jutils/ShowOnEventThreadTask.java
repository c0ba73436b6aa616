/*
 * Pairs a presenter with one message request so the two can be queued as a Runnable. run forwards
 * the request to showOnEventThread on whichever thread runs the task.
 */
package obtator.jutils;

/**
 * Shows a queued message request on the event thread.
 */
class ShowOnEventThreadTask implements Runnable {
    final DialogPresenter presenter;
    final MessageDialogConfig request;

    ShowOnEventThreadTask(DialogPresenter presenter, MessageDialogConfig request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void run() {
        presenter.showOnEventThread(request);
    }
}
