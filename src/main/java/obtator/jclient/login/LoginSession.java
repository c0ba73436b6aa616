/*
 * Declares everything the program asks of a login session: connection settings and policies, user
 * and account, feature checks, directories, debug and logging flags, encryption material and two
 * stores of per-session values. LoginSettings implements it, and several of its methods read the
 * same state. getSetting, findSetting and getValue all read one map. getConnectionSettings,
 * getConnectionParams and getUrlOption all return one ConnectionParams.
 */
package obtator.jclient.login;

import java.util.Map;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.jclient.BeeUser;
import obtator.jclient.context.IApplicationContext;
import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionParams;
import obtator.trader.common.url.CookbookMode;

/**
 * The settings of one login session: where to connect, the user, the flags the launch arguments
 * and Jts.ini give, and free-form values stored for the session.
 */
public interface LoginSession extends IApplicationContext {

    /**
     * In LoginSettings this returns the session itself.
     */
    LoginSettings getSettings();

    UserCredentials getLoginCredentials();

    void restore(AutoRestartDescriptor descriptor);

    String getAppName();

    String getClientId();

    String getBrowser();

    /** The Jts directory, which holds the user directories. */
    String getJtsDir();

    String getSetting(String setting);

    String findSetting(String name);

    void removeSetting(String name);

    String getValue(String key);

    void setValue(String key, String value);

    /**
     * Separate from getValue: setProperty stores any object and getProperty turns it into a
     * string, so in LoginSettings an Integer 4001 comes back as "4001".
     */
    String getProperty(String key);

    void setProperty(String key, Object value);

    BeeUser getUser();

    void applySetting(BeeUser user);

    String getAccount();

    String getAccountName();

    String getAccountSetting();

    String getInstanceName();

    ConManSettings getConfig();

    String getPeer();

    boolean isPeerInternal();

    boolean isInternalUser();

    ConnectionParams getConnectionSettings();

    void applyConnectionSettings(ConnectionParams params);

    ConnectionParams getConnectionParams();

    void setConnectionParams(ConnectionParams params);

    ConnectionParams getUrlOption();

    Boolean getConnectionFlag();

    boolean isUseDefaultServer();

    void setConnection(Connection connection);

    CookbookMode getConnectionPolicy();

    CookbookMode getUrlPolicy();

    boolean isFeatureEnabled(ICcpConnectionFeatureProvider.CcpConnectionFeature feature);

    boolean supportsFeature(ICcpConnectionFeatureProvider.CcpConnectionFeature feature);

    Map<String, String> getBrowserSettings();

    void setBrowsers(Map<String, String> browsers);

    void setSettingsDir(String dir);

    void setSettingsDirs(SettingsDirs[] dirs);

    void setDirname(String dirname);

    void setSocksProxy(boolean socksProxy);

    boolean isLocal();

    boolean isOffline();

    boolean isInternal();

    boolean isDebug();

    boolean isHmdsDebug();

    boolean isLogPositionDetails();

    boolean isOutOfBandDebug();

    boolean isSsoLogEnabled();

    boolean isFileLogEnabled();

    boolean isEncryptionEnabled();

    /**
     * LoginSettings reports encryption as off and returns null for both the key and the IV.
     */
    byte[] getEncryptionKey();

    byte[] getEncryptionIv();
}
