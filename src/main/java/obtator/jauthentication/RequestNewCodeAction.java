package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

/**
 * Button action labeled from a bundle tag that asks its SMS code dialog to request a new code when
 * pressed.
 */
class RequestNewCodeAction extends TwsButtonAction {
   final SmsCodeDialog dialog;

   RequestNewCodeAction(final SmsCodeDialog dialog,BundleTag bundleTag){
      super(bundleTag);
      this.dialog  = dialog;
   }

   @Override
   public void handleAction(final ActionEvent actionEvent) {
      this.dialog.requestNewCode();
   }
}
