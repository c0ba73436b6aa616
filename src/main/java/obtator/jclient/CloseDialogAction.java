/*
 * A button action, labelled by the given bundle tag, that disposes its ErrorMessageDialog when
 * triggered.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

class CloseDialogAction extends TwsButtonAction {
    final ErrorMessageDialog dialog;
    CloseDialogAction(ErrorMessageDialog dialog, BundleTag closeTag) {
        super(closeTag);
        this.dialog = dialog;
    }

    @Override
    public void handleAction(ActionEvent e) {
        dialog.closeDialog();
    }
}
