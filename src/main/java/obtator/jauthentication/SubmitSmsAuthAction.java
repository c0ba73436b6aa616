package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

/**
 * Button action that calls onSubmit on its SMS authentication dialog when pressed; the label
 * string goes to the base action.
 */
class SubmitSmsAuthAction extends TwsButtonAction {
   final SmsAuthDialog dialog;

   SubmitSmsAuthAction(final SmsAuthDialog dialog,final String s) {
      super(s);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.onSubmit();
   }
}
