/*
 * Ends the whole JVM with status 0 once the incompatible-version window it listens to is closed,
 * after logging the reason through the login window's logger.
 */
package obtator.jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class IncompatibleVersionCloseListener extends WindowAdapter {
  final LoginWindow owner;

  IncompatibleVersionCloseListener(LoginWindow owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosed(WindowEvent e) {
    LoginWindow.LOG.info("Exit on incompatible version message");
    System.exit(0);
  }

}
