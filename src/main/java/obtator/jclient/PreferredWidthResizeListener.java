/*
 * On each resize, sets the content panel's preferred width to the reference component's current
 * width while keeping the panel's current height, so later layouts use that width.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PreferredWidthResizeListener extends ComponentAdapter {
  final BaseLoginWindow owner;

  PreferredWidthResizeListener(BaseLoginWindow owner) {
    this.owner = owner;
  }

  @Override
  public void componentResized(ComponentEvent ce) {
    owner.contentPanel.setPreferredSize(
        new Dimension(owner.widthReference.getWidth(), owner.contentPanel.getHeight()));
  }
}
