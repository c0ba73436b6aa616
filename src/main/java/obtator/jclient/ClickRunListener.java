/*
 * Forwards every mouse click on the component it is attached to to the owning WAN check's failure
 * handler, which also detaches this listener.
 */
package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickRunListener extends MouseAdapter {
  final WanConnectionCheck owner;

  ClickRunListener(WanConnectionCheck owner) {
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    owner.onFailureClicked();
  }
}
