package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

/**
 * Button action that submits its login dialog when pressed, passing the label string to the base
 * action.
 */
class SubmitLoginAction extends TwsButtonAction {
   final LoginDialog dialog;

   SubmitLoginAction(final LoginDialog dialog, final String s) {
      super(s);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.submit();
   }
}
