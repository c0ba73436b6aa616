/*
 * Button action that confirms the entered code in its SMS code dialog when pressed, passing the
 * label to the base.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

class ConfirmCodeAction extends TwsButtonAction {
   final SmsCodeDialog dialog;

   ConfirmCodeAction(final SmsCodeDialog dialog, final String s) {
      super(s);

      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.confirm();
   }
}
