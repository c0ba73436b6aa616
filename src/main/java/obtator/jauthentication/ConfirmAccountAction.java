/*
 * Button action that confirms the selection in its account picker dialog when pressed, passing the
 * label to the base.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

class ConfirmAccountAction extends TwsButtonAction {
   final AccountPickerDialog dialog;

   ConfirmAccountAction(final AccountPickerDialog dialog,final String s){
      super(s);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.confirm();
   }
}
