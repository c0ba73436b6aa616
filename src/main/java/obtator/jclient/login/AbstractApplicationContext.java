/*
 * Mutable login-time context: setters record the mode, flags, user, session values, certificate,
 * directories, browser and custom settings, and getters return them. A copy-on-write set tracks
 * connection features, added one at a time and cleared all at once. Several methods test
 * LoginHelper's shared session-key array for null and take a different branch depending on it, so
 * their results depend on that global. Paths are built by plain concatenation onto baseDir or
 * jtsDir.
 */
package obtator.jclient.login;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import obtator.jauthentication.AuthContext;
import obtator.jclient.BeeUser;
import obtator.jclient.ClientSession;
import obtator.jclient.context.IApplicationContext;
import obtator.autorestart.AutoRestartDescriptor;
import obtator.jconnection.Connection;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.CookbookMode;

public abstract class AbstractApplicationContext implements LoginSession {

    public static final String QA_SCOPE = "qa";

    public static final String BETA_SCOPE = "beta";

    private CookbookMode cookbookMode = CookbookMode.DEFAULT;

    private String ini;

    private boolean demo;

    private boolean paper;

    private boolean readOnly;

    private boolean offline;

    private boolean installer;

    private boolean autoRestart;

    private boolean local;

    private boolean secure;

    /**
     * Starts as EXTERNAL, for which isOffline is false on every branch until a QA, ENTERPRISE or
     * INTERNAL scope is set.
     */
    private IApplicationContext.UserScope userScope = IApplicationContext.UserScope.EXTERNAL;

    private String sessionToken;

    private byte[] certificate;

    private String locale;

    private boolean updatedFlag;

    private AutoRestartDescriptor restartHandler;

    private String sessionX;

    private String sessionY;

    /**
     * Read only by isOffline, where it must be true for the scope checks to run while the
     * session-key array is non-null.
     */
    private boolean internalFlag;

    private boolean loggedIn;

    /**
     * A copy-on-write set lets contains run alongside add or clear without seeing a half-made
     * change, and adding a feature twice keeps one entry.
     */
    private final Set<ICcpConnectionFeatureProvider.CcpConnectionFeature> features = new CopyOnWriteArraySet<>();

    private boolean silent;

    private BeeUser user;

    private boolean updated;

    private boolean flagF;

    private AuthContext certificateInfo;

    /**
     * The trailing separator matters because getSetting appends a name with no separator of its
     * own.
     */
    private String baseDir = "c:\\jts\\";

    private String jtsDir = "c:\\jts\\";

    /**
     * Null until setContextTabs is called, and hasContextTabs reads its length, so it must be set
     * first.
     */
    private ConfigFile[] contextTabs;

    private Map<String, String> browserSettings;

    private Connection connectionHandler;

    private Map<String, String> customSettings;

    public CookbookMode getMode() {
        return cookbookMode;
    }

    public String getAddress() {
        return ini;
    }

    public boolean isDemoMode() {
        return demo;
    }

    public boolean isPaper() {
        return paper;
    }

    public boolean isReadOnlyFlag() {
        return readOnly;
    }

    /**
     * Returns the field set by setOffline; isOffline computes a different answer from the user
     * scope.
     */
    public boolean isOfflineFlag() {
        return offline;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isAutoRestart() {
        return autoRestart;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isInstaller() {
        return loggedIn;
    }

    /**
     * Reads the same field as isSecure.
     */
    public boolean isSecureFlag() {
        return secure;
    }

    public String getSessionName() {
        return null;
    }

    public ClientSession getModel() {
        return ClientSession.DEFAULT;
    }

    public String getSessionId() {
        return null;
    }

    /**
     * After this, hasFeature is false for every feature until addFeature is called again.
     */
    public void onCcpConnectionFeatureReset() {
        features.clear();
    }

    public boolean isTestMode() {
        return true;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getToken2() {
        return sessionToken;
    }

    /**
     * With a non-null session-key array, a copy is handed out, so edits to the result do not reach
     * the stored certificate. With a null array, the stored array itself is returned. Null stays
     * null either way.
     */
    public byte[] getCertificate() {
        String[] strings = LoginHelper.getSessionKeys();
        byte[] bytes = certificate;

        return strings == null ? bytes :
                ((bytes == null) ? null : Arrays.copyOf(certificate, certificate.length));
    }

    public String getLocale() {
        return locale;
    }

    public boolean isUpdated() {
        return updatedFlag;
    }

    public String getSessionX() {
        return sessionX;
    }

    public String getSessionY() {
        return sessionY;
    }

    public BeeUser getUser() {
        return user;
    }

    public boolean isFlagF() {
        return flagF;
    }

    public AuthContext getCertificateInfo() {
        return certificateInfo;
    }

    public Connection getConnection() {
        return connectionHandler;
    }

    public AutoRestartDescriptor getRestartHandler() {
        return restartHandler;
    }

    public boolean hasFeature(ICcpConnectionFeatureProvider.CcpConnectionFeature feature) {
        return features.contains(feature);
    }

    public boolean isUpdatedState() {
        return updated;
    }

    public void setCookbookMode(CookbookMode mode) {
        cookbookMode = mode;
    }

    public void setIni(String v) {
        ini = v;
    }

    public void setInternalFlag(boolean v) {
        internalFlag = v;
    }

    public void setDemo(boolean v) {
        demo = v;
    }

    public void setPaper(boolean v) {
        paper = v;
    }

    public void setReadOnly(boolean v) {
        readOnly = v;
    }

    public void setSessionX(String x) {
        sessionX = x;
    }

    public void setSessionY(String y) {
        sessionY = y;
    }

    public void setOffline(boolean v) {
        offline = v;
    }

    public void setInstaller(boolean installer) {
        this.installer = installer;
    }

    public void setAutoRestart(boolean v) {
        autoRestart = v;
    }

    public void setLocal(boolean v) {
        local = v;
    }

    public void setSecure(boolean v) {
        secure = v;
    }

    public void setUser(BeeUser u) {
        user = u;
    }

    /**
     * Normalized once on set, so getJtsDir and resolveJtsDir both see the normalized form.
     */
    public void setJtsDir(String dir) {
        jtsDir = StringUtils.normalizePath(dir);
    }

    public void setBaseDir(String dir) {
        baseDir = StringUtils.normalizePath(dir);
    }

    public void setContextTabs(ConfigFile[] tabs) {
        contextTabs = tabs;
    }

    public void setBrowserSettings(Map<String, String> s) {
        browserSettings = s;
    }

    public void setUserScope(IApplicationContext.UserScope scope) {
        userScope = scope;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Same rule on the way in: a non-null key array stores a copy, so the caller's later edits do
     * not reach it. A null array keeps the caller's array as it is.
     */
    public void setCertificate(byte[] certificate) {
        String[] strings = LoginHelper.getSessionKeys();
        byte[] bytes = certificate;

        bytes = strings == null ? bytes :
                ((certificate == null) ? null : Arrays.copyOf(certificate, certificate.length));

        this.certificate = bytes;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setUpdatedFlag(boolean updatedFlag) {
        this.updatedFlag = updatedFlag;
    }

    public void setRestartHandler(AutoRestartDescriptor restartHandler) {
        this.restartHandler = restartHandler;
    }

    public void setCertificateInfo(AuthContext certificateInfo) {
        this.certificateInfo = certificateInfo;
    }

    public void setConnection(Connection connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    public void addFeature(ICcpConnectionFeatureProvider.CcpConnectionFeature feature) {
        features.add(feature);
    }

    public void setUpdatedState(boolean updated) {
        this.updated = updated;
    }

    public void setFlagF(boolean flagF) {
        this.flagF = flagF;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public boolean isReady() {

        return true;
    }

    /**
     * Returns a path, not a value: baseDir followed directly by the name. With the default
     * baseDir, "x.ini" becomes "c:\jts\x.ini".
     */
    public String getSetting(String setting) {
        return baseDir + setting;
    }

    public String resolveJtsDir(String path) {
        return jtsDir + path;
    }

    /**
     * True only when more than one tab is set, so a single tab counts as none. Both branches on
     * the key array give the same answer.
     */
    public boolean hasContextTabs() {
        boolean res = false;

        String[] strings = LoginHelper.getSessionKeys();

        res = contextTabs.length > 1;

        return strings == null ? res : (res) ? true : false;
    }

    public String getJtsDir() {
        return jtsDir;
    }

    public ConfigFile[] getContextTabs() {
        return contextTabs;
    }

    public Map<String, String> getBrowserSettings() {
        return browserSettings;
    }

    /**
     * Picks the browser entry for the current operating system, checking "linux_browser",
     * "win_browser" and "mac_browser" in that order. With a non-null key array, an empty map
     * returns "" first. A matching system returns its entry, which is null if the key is absent.
     */
    public String getBrowser() {
        String res = "";

        Map<String, String> s = getBrowserSettings();

        String[] strings = LoginHelper.getSessionKeys();

        boolean bl = StringUtils.isEmptyMap(s);

        if (strings != null) {
            if (bl) {
                return res;
            }
        }

        bl = StringUtils.isLinux();

        if (strings != null) {
            if (bl) {
                res = (s.get("linux_browser"));

                if (strings != null) {
                    return res;
                }
            }
        }

        bl = StringUtils.isWindows();

        if (strings != null) {
            if (bl) {
                res = (s.get("win_browser"));

                if (strings != null) {
                    return res;
                }
            }
        }

        bl = StringUtils.isMac();

        if (strings != null) {
            if (bl) {
                res = (s.get("mac_browser"));

                if (strings != null) {
                    return res;
                }
            }
        }

        // This last check is the only one that runs when the key array is null, so then only a Mac
        // gets an entry and other systems get "".
        bl = StringUtils.isMac();
        if (bl) {
            res = (s.get("mac_browser"));
        }

        return res;
    }

    public void setCustomSetting(String key, String value) {
        String[] strings = LoginHelper.getSessionKeys();
        boolean bl = ProgramUtils.isNotEmpty(key);
        // With a non-null key array, a key failing ProgramUtils.isNotEmpty is ignored before any
        // change. With a null array, it falls through.
        if (strings != null) {
            if (!(bl)) {
                return;
            }
        }
        bl = ProgramUtils.isNotEmpty(value);

        // an unusable value removes the key instead of storing it
        if (!bl) {
            // The removal happens only while the key array is non-null. With a null array, the
            // value is dropped and any older entry stays.
            if (strings != null) {
                if (customSettings != null) {
                    customSettings.remove(key);
                }

            }

            return;
        }

        // The map is created on the first store, so getCustomSettings returns null until then.
        if (customSettings == null) {
            customSettings = new HashMap<>();
        }

        customSettings.put(key, value);
    }

    /**
     * Returns null before anything was stored. With a non-null key array, a key failing
     * ProgramUtils.isNotEmpty also gives null without a lookup.
     */
    public String getCustomSetting(String key) {
        String[] strings = LoginHelper.getSessionKeys();

        if (customSettings != null) {
            boolean bl = ProgramUtils.isNotEmpty(key);
            if (strings != null) {
                if (!(bl)) {
                    return null;
                }
            }

            return (String) customSettings.get(key);
        }

        return null;
    }

    public Map<String, String> getCustomSettings() {
        return customSettings;
    }

    public IApplicationContext.UserScope getUserScope() {
        return userScope;
    }

    /**
     * Computed from the user scope rather than the offline field. With a non-null key array, it is
     * false unless internalFlag is set, and then true for QA, ENTERPRISE or INTERNAL. With a null
     * array, it is true only for QA. For example, ENTERPRISE with internalFlag set gives true.
     */
    public boolean isOffline() {
        String[] strings = LoginHelper.getSessionKeys();
        if (strings != null && !internalFlag) {
            return false;
        }
        boolean bl = this.getUserScope() == IApplicationContext.UserScope.QA;

        bl = strings == null ? bl : (bl) ? true : this.getUserScope() == IApplicationContext.UserScope.ENTERPRISE;

        bl = strings == null ? bl : (bl) ? true : this.getUserScope() == IApplicationContext.UserScope.INTERNAL;

        bl = (bl) ? true : false;

        return bl;
    }

}
