/*
 * When the window is closing, saves the support frame's settings and then closes the frame, so the
 * settings are stored first. WindowAdapter's default handling runs last.
 */
package obtator.jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WanWindowClosingListener extends WindowAdapter {
  final AdvancedSupportFrame state;
  final BaseLoginWindow owner;

  WanWindowClosingListener(AdvancedSupportFrame state, BaseLoginWindow owner) {
    this.state = state;
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    state.saveSettings();
    state.closeWindow();
    super.windowClosing(e);
  }
}
