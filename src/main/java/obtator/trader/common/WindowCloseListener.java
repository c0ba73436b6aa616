/*
 * Action listener that disposes its container when it is a Window; for any other container it only
 * logs a warning through ComponentHelper's logger and leaves it open.
 */
package obtator.trader.common;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RootPaneContainer;

class WindowCloseListener implements ActionListener {
  final RootPaneContainer container;

  WindowCloseListener(RootPaneContainer container) {
    this.container = container;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (container instanceof Window) {
      ((Window) container).dispose();
    } else {
      ComponentHelper.logger.warn("unexpected class type [{}]", container);
    }

  }
}
