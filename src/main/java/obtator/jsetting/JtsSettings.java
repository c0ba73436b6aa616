/*
 * Wraps the Jts.ini file in one shared, lazily built instance. getIniPath recomputes the location
 * on each getInstance call, and a new instance is loaded whenever that path string differs from
 * the one held. Static reads go through getInstance. Every static write funnels into setValue,
 * which updates the entry and saves the whole file at once under the class lock. Instance reads
 * take the BaseIniFile instance lock.
 */
package obtator.jsetting;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import obtator.jauthentication.AuthToken;
import obtator.jclient.ClientSession;
import obtator.jutils.StringUtils;

/**
 * The Jts.ini file. It lies in the directory named by the jtsConfigDir property, else in the
 * working directory; a SettingsDir in its [Communication] section names a second Jts.ini. The
 * static methods read and write the shared instance and save it at once.
 */
public class JtsSettings extends BaseIniFile {
    private static final Logger LOG = LogManager.getLogger(JtsSettings.class);

    private static final String INI_FILE_NAME = "Jts.ini";
    private static final String LOGON = "Logon";
    private static final String COMMUNICATION = "Communication";
    private static final String REGION_KEY = "Region";
    private static final String LIST_SEPARATOR = ",";

    /**
     * Replaced rather than reloaded when the path changes, so callers holding an older instance
     * keep seeing its data.
     */
    private static JtsSettings instance;

    /** Reads the Jts.ini at {@link #getIniPath()}. */
    public JtsSettings() {
        load(getIniPath());
    }

    /** The shared instance; it is read again when the Jts.ini place has changed. */
    public static synchronized JtsSettings getInstance() {
        // Example: if jtsConfigDir changes from A to B, the next call loads B/Jts.ini. The same
        // happens when the chosen file flips between jts.ini and Jts.ini. Each call checks the
        // file system through getIniPath.
        if (instance == null || !getIniPath().equals(instance.getPath())) {
            instance = new JtsSettings();
        }
        return instance;
    }

    public static String getIniFileName() {
        return INI_FILE_NAME;
    }

    public static String getIniPath() {
        String dir = LauncherProperties.getJtsConfigDir();
        if (StringUtils.isEmpty(dir)) {
            // Falls back to the working directory when no config dir is set.
            dir = System.getProperty("user.dir");
        }
        return iniIn(dir);
    }

    public static String getSecondaryIniPath() {
        String dir = getInstance().getValue(COMMUNICATION, "SettingsDir");
        // Gives null when [Communication] has no SettingsDir value.
        return StringUtils.isEmpty(dir) ? null : iniIn(dir);
    }

    /** Jts.ini in the directory; an existing lower-case jts.ini is taken when there is no Jts.ini. */
    private static String iniIn(String dir) {
        File file = new File(dir, INI_FILE_NAME);
        File lowerCase = new File(dir, INI_FILE_NAME.toLowerCase());
        // Example: a dir holding only jts.ini gives dir/jts.ini; a dir holding both or neither
        // gives dir/Jts.ini. On a case-insensitive file system both checks hit the same file, so
        // Jts.ini is used.
        return (!file.exists() && lowerCase.exists() ? lowerCase : file).getPath();
    }

    public static boolean hasSecondaryIni() {
        String secondary = getSecondaryIniPath();
        // Absolute forms let a relative and an absolute spelling of the same path compare equal.
        // Paths containing "." or ".." are not resolved.
        return secondary != null && !new File(secondary).getAbsoluteFile().equals(new File(getIniPath()).getAbsoluteFile());
    }

    public static boolean isWritable() {
        File file = new File(getIniPath());
        // An existing file must be writable. Otherwise the answer is true when the parent
        // directory is missing, since save calls mkdirs, or when the parent is writable.
        return file.exists() ? file.canWrite() : file.getAbsoluteFile().getParentFile() == null
                || !file.getAbsoluteFile().getParentFile().exists() || file.getAbsoluteFile().getParentFile().canWrite();
    }

    // ---- instance reads

    public String getString(String section, String key) {
        return getValue(section, key);
    }

    public String getStringOrDefault(String section, String key, String def) {
        String value = getValue(section, key);
        return value == null ? def : value;
    }

    public int getIntOrDefault(String section, String key, int def) {
        String value = getValue(section, key);
        if (StringUtils.isEmpty(value)) {
            return def;
        }
        try {
            // Values are trimmed, so " 42 " gives 42; "abc" logs a warning and gives def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LOG.warn("not a number in [{}] {}={}", section, key, value);
            return def;
        }
    }

    public boolean getBooleanOrDefault(String section, String key, boolean def) {
        String value = getValue(section, key);
        if (StringUtils.isEmpty(value)) {
            return def;
        }
        // Only "1" or "true" in any case are true. "yes" gives false, not def, while an empty or
        // absent value gives def.
        return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
    }

    /** The region key is kept in the [Logon] section. */
    public boolean hasSetting(String key) {
        return getValue(LOGON, key) != null;
    }

    public String readSetting(String key) {
        return getValue(LOGON, key);
    }

    /** SOCKS host, port and on/off from [Communication]. */
    public SettingEntry[] getSocksSettings() {
        // Each entry reads this instance live, with defaults "", "0" and "false".
        return new SettingEntry[] {
                new SettingEntry(this, COMMUNICATION, "SocksHost", ""),
                new SettingEntry(this, COMMUNICATION, "SocksPort", "0"),
                new SettingEntry(this, COMMUNICATION, "UseSocksProxy", "false") };
    }

    public boolean isAutoRestartEnabled() {
        return getBooleanOrDefault(LOGON, "AutoRestart", false);
    }

    public boolean isDailyAutoRestartEnabled(String userDirname) {
        // Uses one key per user dir, e.g. "AutoRestart.u1" for userDirname "u1".
        return getBooleanOrDefault(LOGON, "AutoRestart." + userDirname, false);
    }

    // ---- shared instance, static reads

    public static String get(String section, String key, String def) {
        return getInstance().getStringOrDefault(section, key, def);
    }

    public static String getString(String section, String key, String def) {
        return get(section, key, def);
    }

    public static long getLong(String section, String key, long def) {
        // Unlike getIntOrDefault, a value that is not a number returns def without logging.
        String value = get(section, key, null);
        if (StringUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String section, String key, boolean def) {
        return getInstance().getBooleanOrDefault(section, key, def);
    }

    public static boolean getBoolean(String section, String key) {
        return getBoolean(section, key, false);
    }

    /** A [Logon] flag. */
    public static boolean getBoolean(String key) {
        return getBoolean(LOGON, key, false);
    }

    public static boolean getFlag(String section, String key) {
        return getBoolean(section, key, false);
    }

    public static String getKey() {
        return REGION_KEY;
    }

    public static String getThemeName(JtsSettings settings) {
        return settings.getStringOrDefault(LOGON, "Theme", null);
    }

    public static boolean isEnabled(String key) {
        // A null key counts as enabled; any other key is a [Logon] flag that defaults to false.
        return key == null || getBoolean(key);
    }

    public static boolean useSystemProxies() {
        return getBoolean(COMMUNICATION, "UseSystemProxies", false);
    }

    public static boolean useAlternateSplash() {
        return getBoolean(LOGON, "AlternateSplash", false);
    }

    public static boolean isJxBrowserDisabled() {
        return getBoolean(LOGON, "JxBrowserDisabled", false);
    }

    public static boolean isNativePasskeyDisabled() {
        return getBoolean(LOGON, "NativePasskeyDisabled", false);
    }

    public static boolean isCustomerHintEnabled() {
        // An absent CustomerHint counts as true.
        return getBoolean(LOGON, "CustomerHint", true);
    }

    public static boolean isLastDemoLogon() {
        return getBoolean(LOGON, "LastDemoLogon", false);
    }

    public static boolean isReturnToDemo() {
        return isLastDemoLogon();
    }

    public static String getUpdateUrl() {
        return get(COMMUNICATION, "UpdateUrl", null);
    }

    public static String getSsoUrl() {
        return get(COMMUNICATION, "SsoUrl", null);
    }

    public static String getUserOption(String user) {
        return get(LOGON, "UserOption." + StringUtils.normalize(user), null);
    }

    public static String getProfilesSetting() {
        return get(LOGON, "Profiles", "");
    }

    public static Set<String> getCustomTimeZoneIds() {
        // Example: "a, ,b,a" gives {a, b}. Entries are trimmed, blanks skipped, duplicates dropped
        // and first-seen order kept.
        String value = get(LOGON, "CustomTimeZones", "");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : value.split(LIST_SEPARATOR)) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    // ---- shared instance, static writes (each saves the file)

    public static synchronized void setValue(String section, String key, String value) {
        // Holding the class lock keeps concurrent writers from interleaving putEntry and save, and
        // it also excludes getInstance swapping the instance midway. Each call rewrites the whole
        // file.
        JtsSettings settings = getInstance();
        settings.putEntry(section, key, value);
        settings.save();
    }

    /**
     * set, putValue, putString, setString and setFlag are plain aliases of setValue.
     */
    public static void set(String section, String key, String value) {
        setValue(section, key, value);
    }

    public static void putValue(String section, String key, String value) {
        setValue(section, key, value);
    }

    public static void putString(String section, String key, String value) {
        setValue(section, key, value);
    }

    public static void setString(String section, String key, String value) {
        setValue(section, key, value);
    }

    public static void setFlag(String section, String key, String value) {
        setValue(section, key, value);
    }

    public static void writeSetting(String key, String value) {
        setValue(LOGON, key, value);
    }

    /** Writes the locale key into the Jts.ini at the given path. */
    public static void writeLocale(String path, String langKey) {
        // For the main path the shared instance is reused, so it stays in step. Any other path
        // gets a fresh object, which first loads the main file in its constructor and is then
        // reloaded from path below.
        JtsSettings settings = path.equals(getIniPath()) ? getInstance() : new JtsSettings();
        // Takes the same class lock as setValue and getInstance.
        synchronized (JtsSettings.class) {
            settings.load(path);
            settings.putEntry(LOGON, "Locale", langKey);
            settings.save();
        }
    }

    public static void setDailyAutoRestartEnabled(String userDirname, boolean enabled) {
        // Boolean.toString writes "true" or "false", which getBooleanOrDefault reads back.
        setValue(LOGON, "AutoRestart." + userDirname, Boolean.toString(enabled));
    }

    public static void setIndMainLogin(boolean value) {
        setValue(LOGON, "IndMainLogin", Boolean.toString(value));
    }

    public static void setMindMainLogin(boolean value) {
        setValue(LOGON, "MindMainLogin", Boolean.toString(value));
    }

    public static void setProfilesSetting(String profiles) {
        setValue(LOGON, "Profiles", profiles);
    }

    public static void saveProfile(Object profile) {
        if (profile != null) {
            setValue(LOGON, "Profile", String.valueOf(profile));
        }
    }

    /** Records whether the last log-in was a demo log-in (it decides "Return to demo"). */
    public static void saveLastDemoLogon(boolean demo) {
        new LastDemoLogonWriter(demo).run();
    }

    public static void saveUseSsl(boolean ssl) {
        setValue(LOGON, "UseSSL", Boolean.toString(ssl));
    }

    public static void saveLastMode(Object mode) {
        if (mode != null) {
            setValue(LOGON, "LastMode", String.valueOf(mode));
        }
    }

    public static void saveLastRegion(Object region) {
        if (region != null) {
            // Stored in [Logon] under the "Region" key through writeSetting.
            writeSetting(REGION_KEY, String.valueOf(region));
        }
    }

    public static void saveSettingsDir(String dir) {
        setValue(COMMUNICATION, "SettingsDir", dir);
    }

    public static void saveCustomTimeZoneIds(Set<String> ids) {
        // Joins with the separator that getCustomTimeZoneIds splits on, so an id containing a
        // comma would read back as two ids.
        setValue(LOGON, "CustomTimeZones", String.join(LIST_SEPARATOR, ids));
    }

    public static void putAuthToken(String key, AuthToken token) {
        // A null token passes null to putEntry.
        setValue(LOGON, key, token == null ? null : token.toString());
    }

    /** The session's mode is kept as the last mode. */
    public static void save(ClientSession session) {
        // The session must be non-null; a null mode leaves the file untouched.
        saveLastMode(session.getMode());
    }

    public static void applySession(ClientSession session) {
        save(session);
    }

    /** A user who disconnected is no longer the last logged-on user. */
    public static void onUserDisconnected(String userId) {
        // The comparison ignores case. A null userId or an absent LastUser writes nothing.
        if (userId != null && userId.equalsIgnoreCase(get(LOGON, "LastUser", null))) {
            setValue(LOGON, "LastUser", null);
        }
    }
}
