/*
 * Gives a language option hover highlighting from two look-and-feel colour keys. On a click, it
 * applies the option's locale, marks the option selected and closes its owner's popup.
 */
package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;

class LanguageItemMouseListener extends MouseAdapter {
  final LanguageOption item;
  final LanguageMenu menu;

  LanguageItemMouseListener(LanguageOption item, LanguageMenu menu) {
    this.item = item;
    this.menu = menu;
  }

  @Override
  public void mouseExited(MouseEvent event) {
    item.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
  }

  @Override
  public void mouseEntered(MouseEvent event) {
    item.setBackground(UIManager.getColor("LoginLanguageSelectionSelected.background"));
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    // The locale is applied before the item is marked selected, and the popup is hidden on every
    // click.
    item.owner.selectLocale(item.locale);
    item.select();
    item.owner.popup.setVisible(false);
  }
}
