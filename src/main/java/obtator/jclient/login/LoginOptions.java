/*
 * Reads login choices from the Logon section of Jts.ini through static helpers; the private
 * constructor stops the class from being instantiated.
 */
package obtator.jclient.login;

import obtator.jsetting.JtsSettings;

/**
 * Login choices read from Jts.ini.
 */
public class LoginOptions {

    private LoginOptions() {
    }

    /** Whether authentication dialogs show their count-down (Logon/ShowTimer, on by default). */
    public static boolean isTimerEnabled() {
        return JtsSettings.getBoolean("Logon", "ShowTimer", true);
    }
}
