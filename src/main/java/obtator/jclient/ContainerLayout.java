/*
 * Keeps FlowLayout's sizing but hands the placement of the children to the owning language menu's
 * layoutChildren.
 */
package obtator.jclient;

import java.awt.Container;
import java.awt.FlowLayout;

class ContainerLayout extends FlowLayout {
  final LanguageMenu owner;

  ContainerLayout(LanguageMenu owner) {
    this.owner = owner;
  }

  @Override
  public void layoutContainer(Container container) {
    owner.layoutChildren(container);
  }
}
