/*
 * Implements LoginSession on top of AbstractApplicationContext. Many methods delegate to inherited
 * members such as getCustomSetting, isPaper, getMode and hasFeature, and several pairs are aliases
 * for one piece of state. LoginSession2.parseArgs fills it in order, through setFlags, setConfig
 * and the connection and browser helpers. Its own state is the connection settings, the peer
 * config, the login credentials, the flags, the settings directory and a map of object properties.
 * The connection settings and that map are read and written under this object's lock.
 */
package obtator.jclient.login;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import jclient.LauncherProperties;
import obtator.autorestart.AutoRestartDescriptor;
import obtator.jclient.BeeUser;
import obtator.jclient.context.IApplicationContext;
import obtator.jconnection.ConnectionParams;
import obtator.jsetting.JtsSettings;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.Region;
import obtator.trader.common.url.UrlRegistry;
import obtator.trader.common.url.UrlConfig;

/**
 * The login session LoginSession2 builds from the launch arguments and Jts.ini, and the model the
 * login window reads and fills.
 */
public class LoginSettings extends AbstractApplicationContext implements LoginSession {

    /**
     * Login servers reached through a URL rather than a host and port.
     */
    public static final List<ConnectionParams> URL_OPTIONS = Collections.emptyList();

    /**
     * Values for getProperty and setProperty, kept apart from the custom settings that getSetting
     * and getValue read.
     */
    private final Map<String, Object> properties = new HashMap<>();
    private final DefaultComboBoxModel<Object> gdprModel = new DefaultComboBoxModel<>();
    private final JtsSettings settingsStore = JtsSettings.getInstance();
    private ConManSettings config;
    /**
     * Starts as an empty ConnectionParams; the code here never changes it in place, and
     * applyConnectionSettings replaces it whole.
     */
    private ConnectionParams connectionSettings = new ConnectionParams();
    private SettingsDirs[] settingsDirs = new SettingsDirs[0];
    private String settingsDir;
    private boolean socksProxy;
    private boolean debug;
    private boolean hmdsDebug;
    private boolean internal;
    private boolean logPositionDetails;
    private boolean outOfBandDebug;
    private boolean showWelcome;
    private Boolean loginTimeout;
    /**
     * Null until setLoginCredentials is called; getAppName and isLoggedIn treat null as no user
     * and as not logged in.
     */
    private UserCredentials loginCredentials;

    @Override
    public LoginSettings getSettings() {
        return this;
    }

    @Override
    public UserCredentials getLoginCredentials() {
        return loginCredentials;
    }

    public void setLoginCredentials(UserCredentials loginCredentials) {
        this.loginCredentials = loginCredentials;
    }

    /**
     * Takes over the trading mode of a session restored after an automatic restart.
     */
    @Override
    public void restore(AutoRestartDescriptor descriptor) {
        // Sets the paper flag from the restored session and marks this session as auto-restarted.
        setPaper(descriptor.isPaperMode());
        setAutoRestart(true);
    }

    /** The name the user logs in with. */
    @Override
    public String getAppName() {
        return loginCredentials == null ? null : loginCredentials.getUser();
    }

    /** Identifies this machine. */
    @Override
    public String getClientId() {
        return MachineInfoHolder.getInstance().getMachineId().toString();
    }

    @Override
    public boolean isPaperTrading() {
        return isPaper();
    }

    @Override
    public boolean isReadOnly() {
        return isReadOnlyFlag();
    }

    @Override
    public boolean isLoggedIn() {
        // Needs both the credentials and their authenticated flag; credentials that are not
        // authenticated report false.
        return loginCredentials != null && loginCredentials.authenticated();
    }

    @Override
    public String getServerName() {
        return getConnectionSettings().getHost();
    }

    public JtsSettings getSettingsStore() {
        return settingsStore;
    }

    /** The peer of the launch or Jts.ini is also where this session connects at first. */
    void setConfig(ConManSettings config) {
        this.config = config;
        // With no peer host the default ConnectionParams stays, and isUseDefaultServer then
        // reports true.
        if (config.getHost() != null) {
            applyConnectionSettings(new ConnectionParams(config.getHost(), config.getPort()));
        }
    }

    void setFlags(boolean debug, boolean hmdsDebug, boolean internal, boolean logPositionDetails,
            boolean outOfBandDebug) {
        this.debug = debug;
        this.hmdsDebug = hmdsDebug;
        this.internal = internal;
        this.logPositionDetails = logPositionDetails;
        this.outOfBandDebug = outOfBandDebug;
        // The internal flag is also handed to the base context through setInternalFlag, so both
        // hold the same value.
        setInternalFlag(internal);
    }

    /**
     * The value stored for this session under the key (setValue), or null; callers look up
     * settings such as SsoRegionDamHost by key, not file paths.
     */
    @Override
    public String getSetting(String key) {
        return getCustomSetting(key);
    }

    @Override
    public String findSetting(String name) {
        return getCustomSetting(name);
    }

    @Override
    public void removeSetting(String name) {
        // Guards against a missing map, so removing from a session without custom settings does
        // nothing.
        if (getCustomSettings() != null) {
            getCustomSettings().remove(name);
        }
    }

    @Override
    public String getValue(String key) {
        return getCustomSetting(key);
    }

    @Override
    public void setValue(String key, String value) {
        setCustomSetting(key, value);
    }

    @Override
    public synchronized String getProperty(String key) {
        Object value = properties.get(key);
        // Non-string values come back through toString, so the Integer 4001 gives "4001"; a
        // missing key gives null.
        return value == null ? null : value.toString();
    }

    @Override
    public synchronized void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public void applySetting(BeeUser user) {
        setUser(user);
    }

    @Override
    public String getAccount() {
        return getAccountName();
    }

    @Override
    public String getAccountName() {
        // The account name is the login name of the current user, or null while no user is set.
        return getUser() == null ? null : getUser().getLoginName();
    }

    @Override
    public String getAccountSetting() {
        // Read from the Communication section of Jts.ini on each call, separately from the
        // settingsDir field that setSettingsDir holds.
        return JtsSettings.get("Communication", "SettingsDir", null);
    }

    @Override
    public String getInstanceName() {
        return LauncherProperties.getProductName();
    }

    @Override
    public ConManSettings getConfig() {
        return config;
    }

    @Override
    public String getPeer() {
        // Null until setConfig has run.
        return config == null ? null : config.getPeer();
    }

    @Override
    public boolean isPeerInternal() {
        return internal;
    }

    @Override
    public boolean isInternalUser() {
        // Depends on the user scope of the base context, not on the internal launch flag that
        // isPeerInternal returns.
        return getUserScope() == IApplicationContext.UserScope.INTERNAL;
    }

    @Override
    public synchronized ConnectionParams getConnectionSettings() {
        return connectionSettings;
    }

    @Override
    public synchronized void applyConnectionSettings(ConnectionParams params) {
        connectionSettings = params;
    }

    @Override
    public ConnectionParams getConnectionParams() {
        return getConnectionSettings();
    }

    @Override
    public void setConnectionParams(ConnectionParams params) {
        applyConnectionSettings(params);
    }

    @Override
    public ConnectionParams getUrlOption() {
        return getConnectionSettings();
    }

    /**
     * Whether settings may be stored on the server, as the URL service says.
     */
    @Override
    public Boolean getConnectionFlag() {
        return UrlConfig.isRemoteSettingsEnabled();
    }

    /**
     * True when neither the arguments nor Jts.ini name a peer.
     */
    @Override
    public boolean isUseDefaultServer() {
        // Also true before setConfig runs, since config is then null.
        return config == null || config.getHost() == null;
    }

    @Override
    public CookbookMode getConnectionPolicy() {
        return getMode();
    }

    @Override
    public CookbookMode getUrlPolicy() {
        // The connection policy and the URL policy are the same mode, taken from the base context.
        return getMode();
    }

    @Override
    public boolean isFeatureEnabled(ICcpConnectionFeatureProvider.CcpConnectionFeature feature) {
        return hasFeature(feature);
    }

    @Override
    public boolean supportsFeature(ICcpConnectionFeatureProvider.CcpConnectionFeature feature) {
        // Both feature queries give the same answer, from hasFeature.
        return hasFeature(feature);
    }

    @Override
    public void setBrowsers(Map<String, String> browsers) {
        setBrowserSettings(browsers);
    }

    public String getSettingsDir() {
        // Null unless set; LoginSession2.getSettingsFileName then uses the Jts directory instead.
        return settingsDir;
    }

    @Override
    public void setSettingsDir(String dir) {
        settingsDir = dir;
    }

    @Override
    public void setSettingsDirs(SettingsDirs[] dirs) {
        settingsDirs = dirs;
    }

    @Override
    public void setDirname(String dirname) {
        setBaseDir(dirname);
    }

    @Override
    public void setSocksProxy(boolean socksProxy) {
        this.socksProxy = socksProxy;
    }

    @Override
    public boolean isInternal() {
        return internal;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public boolean isHmdsDebug() {
        return hmdsDebug;
    }

    @Override
    public boolean isLogPositionDetails() {
        return logPositionDetails;
    }

    @Override
    public boolean isOutOfBandDebug() {
        return outOfBandDebug;
    }

    @Override
    public boolean isSsoLogEnabled() {
        // SSO logging and file logging both follow the debug flag.
        return debug;
    }

    @Override
    public boolean isFileLogEnabled() {
        return debug;
    }

    @Override
    public boolean isEncryptionEnabled() {
        // Encryption is reported as off, and the key and IV below are null.
        return false;
    }

    @Override
    public byte[] getEncryptionKey() {
        return null;
    }

    @Override
    public byte[] getEncryptionIv() {
        return null;
    }

    public Boolean getLoginTimeout() {
        return loginTimeout;
    }

    /** A read-only session is restricted: no settings are stored on the server. */
    public boolean isRestrictedMode() {
        // Uses the same flag as isReadOnly.
        return isReadOnlyFlag();
    }

    /** What the last reachability check of the URL service found. */
    public boolean isServerReachable() {
        // Needs both the URL service check and a host in the current connection settings; with no
        // host it is false whatever the check says.
        return UrlConfig.checkAvailable() && getConnectionSettings().hasHost();
    }

    public Object getLastMode() {
        // Stored under Logon/LastMode in Jts.ini; null when absent.
        return JtsSettings.get("Logon", "LastMode", null);
    }

    /** The code of the region logged in to, or null when none is chosen. */
    public Object getLastRegion() {
        Region region = UrlRegistry.getInstance().getRegion();
        // The region comes from the shared UrlRegistry, not from this session.
        return region == null ? null : region.getCode();
    }

    /** No log-in of this session has succeeded yet. */
    public boolean isFirstLogin() {
        return !isLoggedIn();
    }

    public void setShowWelcome(boolean showWelcome) {
        this.showWelcome = showWelcome;
    }

    /**
     * False: the welcome screen is shown over the login window, not on its own.
     */
    public boolean getWelcomeOptions() {
        return false;
    }

    public DefaultComboBoxModel<Object> getGdprModel() {
        // The same model instance is returned every time, so a combo box using it and code filling
        // it share one list.
        return gdprModel;
    }
}
