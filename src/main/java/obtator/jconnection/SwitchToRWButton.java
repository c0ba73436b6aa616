/*
 * Dialog button that, after the shared base action has disposed the dialog, tells the login
 * listener that the user chose to switch to read-write.
 */
package obtator.jconnection;

import obtator.trader.common.tag.BundleTag;

class SwitchToRWButton extends LoginActionButton {

    final CompetitionDialog parentDialog;
    final LoginDialogListener observer;

    SwitchToRWButton(CompetitionDialog clientFrame, BundleTag btn,
            boolean localized,
            LoginDialogListener listener) {
        super(clientFrame, btn, localized);
        parentDialog = clientFrame;
        observer = listener;
    }

    @Override
    void onUserAction() {
        observer.onUserSwitchedToRW();
    }
};
