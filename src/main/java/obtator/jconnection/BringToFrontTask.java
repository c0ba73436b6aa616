/*
 * Runnable that brings the given competition dialog to the front when it runs.
 */
package obtator.jconnection;

class BringToFrontTask implements Runnable {
    final CompetitionDialog dialog;

    BringToFrontTask(CompetitionDialog competitionDialog) {
        this.dialog = competitionDialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.dialog.toFront();
    }
}
