/*
 * Button action labeled from a bundle tag that runs the notice frame's dismiss action and then
 * disposes the frame. Because of this order, the dismiss action runs while the frame is still
 * alive.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

class CloseDialogAction extends TwsButtonAction {
   final PasswordNoticeFrame dialog;

   CloseDialogAction(PasswordNoticeFrame dialog,BundleTag bundleTag){
      super(bundleTag);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.runDismissAction();
      this.dialog.dispose();
   }
}
