/*
 * Button action that cancels its account picker dialog when pressed, passing the label string to
 * the base action.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

class CancelAccountAction extends TwsButtonAction {
   final AccountPickerDialog dialog;

   CancelAccountAction(final AccountPickerDialog dialog,final String s) {
      super(s);
      this.dialog =dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.cancel();
   }
}
