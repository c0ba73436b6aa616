package obtator.jutils;

/**
 * Packs the given dialog and then positions it.
 */
class PackAndCenterTask implements Runnable {
  final MessageDialog dialog;

  PackAndCenterTask(MessageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {
    // Packs first so that centering uses the final size.
    dialog.pack();
    StringUtils.centerWindow(dialog);
  }
}
