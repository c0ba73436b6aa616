/*
 * Handles a pick from the GDPR question menu in four steps. It records the item in the session's
 * model, saves its value as the answer, blanks the stored Logon GDPRQuestion setting and then
 * hides the question in the login window.
 */
package obtator.jclient;

import obtator.jclient.login.LoginSession2;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.ActionHandler;
import obtator.jtscomponents.MenuItemData;

class GdprQuestionListener implements ActionHandler {
   final LoginWindow owner;

   GdprQuestionListener(LoginWindow owner) {
      this.owner = owner;
   }

   @Override
   public void onItemSelected(MenuItemData item) {
      this.owner.session.getGdprModel().setSelectedItem(item);
      LoginSession2.saveGdprAnswer(item.getValue());
      JtsSettings.putValue("Logon", "GDPRQuestion", "");
      this.owner.showGdprQuestion(false);
   }
}
