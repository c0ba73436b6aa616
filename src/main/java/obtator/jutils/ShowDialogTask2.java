/*
 * Passes the presenter's current dialog to StringUtils.centerWindow and then shows it through
 * finishShowing; DialogPresenter schedules this when the parent window has no size yet.
 */
package obtator.jutils;

/** Handles final steps during displaying dialog 
 * 
 */
class ShowDialogTask2 implements Runnable {
    final MessageDialogConfig request;
    final DialogPresenter presenter;
    
    ShowDialogTask2(DialogPresenter presenter, MessageDialogConfig request) {
        super();
        this.presenter = presenter;
        this.request = request;
    }
    
    @Override 
    public void run() {
        StringUtils.centerWindow(this.presenter.dialog);
        this.presenter.finishShowing(this.request);
    }
}
