/*
 * Receives the user's login choices (continue, terminate, switch to RW) and supplies the
 * competition type.
 */
package obtator.jconnection;

public interface LoginDialogListener {
    void onUserContinueLogin();

    void onUserTerminateLogin();

    void onUserSwitchedToRW();

    CompetitionType getCompetitionType();
}
