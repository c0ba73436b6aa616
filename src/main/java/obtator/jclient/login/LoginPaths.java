/*
 * Gives the path of a user's directory by joining the Jts directory with the user key made from
 * the name.
 */
package obtator.jclient.login;

import java.io.File;

/**
 * Where a user's files are kept: a directory named after the user in the Jts directory.
 */
public class LoginPaths {

    private LoginPaths() {
    }

    public static String getUserDirectory(String userName) {
        LoginSession2 session = LoginSession2.getInstance();
        // Before parseArgs has built a session there is none, so the Jts directory is resolved
        // with no source directory.
        String jtsDir = session != null ? session.getSettings().getJtsDir()
                : LaunchSupport.resolveJtsDir(null);
        return new File(jtsDir, UserCredentials.toUserKey(userName)).getPath();
    }
}
