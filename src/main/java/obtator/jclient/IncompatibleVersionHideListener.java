/*
 * Exits the JVM with status 0 as soon as the incompatible-version component is hidden, after
 * logging the same reason, so hiding the message counts as dismissing it.
 */
package obtator.jclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class IncompatibleVersionHideListener extends ComponentAdapter {
  final LoginWindow owner;

  IncompatibleVersionHideListener(LoginWindow owner) {
    this.owner = owner;
  }

  @Override
  public void componentHidden(ComponentEvent ce) {
    LoginWindow.LOG.info("Exit on incompatible version message");
    System.exit(0);
  }
}
