package obtator.jutils;

import javax.swing.JDialog;

/**
 * Sets the visible flag of a dialog to true.
 */
class ShowDialogTask implements Runnable {
  final JDialog dialog;

  ShowDialogTask(JDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {
    // For a modal dialog this returns only once it closes.
    dialog.setVisible(true);
  }
}
