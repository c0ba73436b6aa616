/*
 * Static bridge from login code to settings, connection, telemetry, installer and auto-restart
 * services. It also owns the shared sessionKeys array that AbstractApplicationContext and
 * ConManSettings test for null to choose branches. The array gets three null slots when the class
 * loads, so it stays non-null unless setSessionKeys(null) is called.
 */
package obtator.jclient.login;

import obtator.autoupdate.InstallerType;
import obtator.autorestart.AutoRestartManager;
import obtator.feature.telemetry.LoginTelemetryTracker;
import obtator.feature.telemetry.TelemetryRecordSource;
import obtator.jauthentication.AuthToken;
import obtator.jauthentication.SessionToken;
import obtator.jclient.ClientSession;
import obtator.jconnection.AuthSession;
import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionBase;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.ConnectionParams;
import obtator.jconnection.LoginCallbacks;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.StringUtils;

public class LoginHelper {
    /**
     * Shared by every caller, so replacing it through setSessionKeys changes those branches
     * everywhere at once.
     */
    private static String[] sessionKeys;


    static {
        String[] strings = sessionKeys;
        if (strings == null) {
            LoginHelper.setSessionKeys(new String[3]);
        }
    }

    public static Object getSettingsObject() {
        return LogonSettings.getSettings();
    }

    public static ConnectionParams getConnectionParams(Object sessionObj) {
        // Any object that is not a LoginSession fails here with ClassCastException.
        LoginSession session = (LoginSession) sessionObj;
        return session.getConnectionParams();
    }

    public static void setConnectionParams(Object sessionObj, ConnectionParams params) {
        LoginSession session = (LoginSession) sessionObj;
        session.setConnectionParams(params);
    }

    /**
     * The callback's lock object is also the LoginSession. The connection is initialized from
     * params.copy() and the callback's backup strategy before being stored on that session and
     * returned.
     */
    public static ConnectionBase createConnection(LoginCallbacks callback, ConnectionParams params) {
        LoginSession lockLoginSession = (LoginSession) callback.getLock();
        Connection conn = new FixedLoginConnection(lockLoginSession);
        conn.init(params.copy(), callback.getBackupStrategy());
        ((LoginSession) callback.getLock()).setConnection(conn);
        return conn;
    }

    public static boolean isSessionKeyValid() {
        String[] strings = LoginHelper.getSessionKeys();
        AuthSession as = ConnectionManager.getAuthSession();

        // No auth session, or an inactive one, gives false. Both branches on the key array give
        // the same answer.
        boolean bl = as == null ? false : as.isActive();
        return strings == null ? bl : (bl) ? true : false;
    }

    public static boolean isAutoRestartActive() {
        return AutoRestartManager.isRestartAllowed();
    }

    public static String getServerNameFromSettings() {
        return LoginSession2.getServerName();
    }

    public static void setTradingMode(boolean tradingMode) {
        StringUtils.getApplicationContext().getModel().setTradingMode(tradingMode);
    }

    public static boolean isPaperTrading() {
        return StringUtils.getApplicationContext().getModel().isPaperTrading();
    }

    public static void resetClientConfig() {
        StringUtils.getApplicationContext().getModel().setClientConfig(ClientSession.RESET);
    }

    public static TelemetryRecordSource getTelemetry() {
        return LoginTelemetryTracker.getInstance();
    }

    public static boolean isInstall4jWhiteLabeled2() {
        InstallerType it = InstallerType.getInstance();
        return it.isInstall4jWhiteLabeled();
    }

    public static void setSessionKeys(String[] keys) {
        sessionKeys = keys;
    }

    public static void setAuthToken(String key, AuthToken token) {
        JtsSettings.putAuthToken(key, token);
    }

    /**
     * Clears stored credentials by setting a null session token on the login's credentials.
     */
    public static void clearCredentials() {
        UserCredentials credentials = LogonSettings.getSettings()
                .getSettings()
                .getLoginCredentials();
        // Nothing is changed when no login credentials are stored.
        if (credentials != null) {
            credentials.setCredentials((SessionToken) null);
        }
    }

    /**
     * Sets up the shared key array if nothing has yet.
     */
    public static void ensureInitialized() {
        // Matches the static initializer: after setSessionKeys(null), this installs a fresh
        // three-slot array, and an existing array is left alone.
        if (sessionKeys == null) {
            setSessionKeys(new String[3]);
        }
    }

    /**
     * The root directory -DjtsConfigDir names, or null.
     */
    public static String getRootDir() {
        return System.getProperty("jtsConfigDir");
    }

    /**
     * The user directories to restore, "primary;secondary" or one name.
     */
    public static String getUserDirnames() {
        // Passes "" as the default for the Logon/UserDirnames entry.
        return JtsSettings.get("Logon", "UserDirnames", "");
    }

    /**
     * Null only after setSessionKeys(null). Callers use that null test to pick their branch.
     */
    public static String[] getSessionKeys() {
        return sessionKeys;
    }

}
