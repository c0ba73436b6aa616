/*
 * Turns the user's answer in the competing-session dialog into calls on the request's owner.
 * Continue and switch resume the callback and then act through the owner; terminate rejects the
 * login. The dialog's competition type comes from the reconnect flag and the owner's session and
 * login state.
 */
package obtator.jconnection;

import java.awt.Window;

/**
 * Applies the user's choice in the competing-session dialog to the login.
 */
class SsoDecisionListener implements DecisionListener {
    final AuthDialogRunnable request;
    final boolean reconnect;
    final Window window;

    SsoDecisionListener(AuthDialogRunnable request, boolean reconnect, Window window) {
        this.request = request;
        this.reconnect = reconnect;
        this.window = window;
    }

    @Override
    public void onUserContinueLogin() {
        // Resumes the callback before the owner disconnects the competing session.
        request.callback.resume();
        request.owner.disconnectCompetingSession(request.progress, request.callback);
    }

    @Override
    public void onUserTerminateLogin() {
        // No resume here: the login is rejected instead.
        request.owner.rejectLogin(request.progress);
    }

    @Override
    public void onUserSwitchedToRW() {
        request.callback.resume();
        request.owner.switchToReadWrite(request.progress);
    }

    @Override
    public CompetitionType getCompetitionType() {
        ApiConnection session = request.owner.session;
        // Without a session, the login counts as not read-only.
        boolean readOnly = session != null && session.isReadOnly();
        return CompetitionType.typeByParams(reconnect, readOnly, request.owner.loginState == 4);
    }
}
