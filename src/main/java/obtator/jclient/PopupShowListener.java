/*
 * Opens the language menu's popup on a click, placed directly below the anchor component by using
 * the anchor's height as the vertical offset.
 */
package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupShowListener extends MouseAdapter {
  final LanguageMenu owner;

  PopupShowListener(LanguageMenu owner) {
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    owner.popup.show(owner.anchor, 0, owner.anchor.getHeight());
  }
}
