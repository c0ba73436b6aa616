/*
 * Selecting an item copies its value into the login field first and then starts the login, so
 * onLogin sees the new text.
 */
package obtator.jclient;

import obtator.jtscomponents.ActionHandler;
import obtator.jtscomponents.MenuItemData;

class LoginResultListener implements ActionHandler {
   final LoginWindow owner;

   LoginResultListener(LoginWindow owner) {
      this.owner = owner;
   }

   @Override
   public void onItemSelected(MenuItemData item) {
      this.owner.getLoginField().setText(item.getValue());
      this.owner.onLogin();
   }
}
