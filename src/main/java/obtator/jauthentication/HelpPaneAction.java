/*
 * Button action that calls initHelpPane on its authentication dialog when pressed, passing the
 * label string to the base action.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;

class HelpPaneAction extends TwsButtonAction {
   final AuthDialogBase dialog;

   HelpPaneAction(final AuthDialogBase dialog, final String s) {
      super(s);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.initHelpPane();
   }
}
