/*
 * Button action that calls onCancel on its SMS authentication dialog when pressed; the label
 * string goes to the base action.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

class CancelSmsAuthAction extends TwsButtonAction {
   final SmsAuthDialog dialog;

   CancelSmsAuthAction(final SmsAuthDialog dialog,final String s) {
      super(s);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.onCancel();
   }
}
