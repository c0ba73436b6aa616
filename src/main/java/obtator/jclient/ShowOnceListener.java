package obtator.jclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShowOnceListener extends ComponentAdapter {
  final ManagedDialog owner;

  ShowOnceListener(ManagedDialog owner) {
    this.owner = owner;
  }

  /**
   * Performs action after dialog appearance and detaches from the dialog.
   *
   * @param event ignored
   */
  @Override
  public void componentShown(ComponentEvent event) {
    owner.onShown();
    // Because the listener removes itself, onShown runs on the first show only and not on later
    // reopenings.
    owner.removeComponentListener(this);
  }
}
