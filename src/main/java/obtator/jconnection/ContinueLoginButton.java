/*
 * Dialog button that, after the shared base action has disposed the dialog, tells the login
 * listener that the user chose to continue the login.
 */
package obtator.jconnection;

import obtator.trader.common.tag.BundleTag;

class ContinueLoginButton extends LoginActionButton {

    final CompetitionDialog parentDialog;
    final LoginDialogListener observer;

    ContinueLoginButton(CompetitionDialog clientFrame, BundleTag btn,
            boolean localized,
            LoginDialogListener listener) {
        super(clientFrame, btn, localized);
        parentDialog = clientFrame;
        observer = listener;
    }

    @Override
    void onUserAction() {
        observer.onUserContinueLogin();
    }
};
