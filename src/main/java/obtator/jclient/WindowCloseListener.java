/*
 * Passes the login window's closing and closed events to its onWindowClosing and onWindowClosed
 * handlers, so the window can react both before and after it is disposed.
 */
package obtator.jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
  final BaseLoginWindow owner;

  WindowCloseListener(BaseLoginWindow owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent windowevent) {
    owner.onWindowClosing();
  }

  @Override
  public void windowClosed(WindowEvent windowevent) {
    owner.onWindowClosed();
  }

}
