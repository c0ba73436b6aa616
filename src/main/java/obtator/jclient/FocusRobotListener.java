/*
 * When the login window gains focus, taps the Control key through an AWT Robot and then asks the
 * window to schedule showing all of its fields.
 */
package obtator.jclient;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusRobotListener extends WindowAdapter {
  final LoginWindow owner;

  FocusRobotListener(LoginWindow owner) {
    this.owner = owner;
  }
        
  @Override
  public void windowGainedFocus(WindowEvent e) {
    try {
      Robot robot = new Robot();
      robot.keyPress(KeyEvent.VK_CONTROL);
      robot.keyRelease(KeyEvent.VK_CONTROL);
    } catch (Exception e2) {
    }

    owner.scheduleShowAllFields();
  }
}
