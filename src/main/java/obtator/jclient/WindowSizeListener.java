/*
 * On each resize, keeps the panel's width but replaces its height with computeHeight's value. It
 * sets that dimension as both the size and the preferred size, then refreshes the layout.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class WindowSizeListener extends ComponentAdapter {
  final LoginFormPanel owner;

  WindowSizeListener(LoginFormPanel owner) {
    this.owner = owner;
  }

  @Override
  public void componentResized(ComponentEvent ce) {
    Dimension d = new Dimension(owner.getWidth(), owner.computeHeight());
    owner.setSize(d);
    owner.setPreferredSize(d);
    owner.refreshLayout();
  }
}
