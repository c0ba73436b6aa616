/*
 * Turns the launch arguments into a LoginParams once, through parseArgs, and keeps it in a static
 * instance. getInstance, getLoginParams and getServerName read that instance and see null until
 * parseArgs finishes. The static helpers around it build the per-user settings file name, store
 * the GDPR answer in Jts.ini, refresh the URL settings and format messages. The launched flag is
 * separate state that callers set and read.
 */
package obtator.jclient.login;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.logging.config.LoggingConfigurator;
import obtator.jutils.StringUtils;
import obtator.jutils.TextUtils;
import obtator.trader.common.url.UrlConfig;

/**
 * Builds the login session from the launch arguments and keeps it for the rest of the program.
 */
public class LoginSession2 {

    private static final Logger logger = LogManager.getLogger(LoginSession2.class);

    /**
     * Volatile, so a session published by parseArgs on one thread is seen by other threads.
     */
    private static volatile LoginSession2 instance;
    private static volatile boolean launched;

    private final LoginParams params;

    private LoginSession2(LoginParams params) {
        this.params = params;
    }

    /**
     * The first positional argument is the directory holding Jts.ini, unless -DjtsConfigDir
     * names one.
     */
    public static LoginParams parseArgs(String[] args) {
        Properties properties = TextUtils.argsToProperties(args, LaunchSupport.PARAM_KEY);
        String srcDir = properties.getProperty(LaunchSupport.PARAM1_KEY);
        // An explicit -DjtsConfigDir wins; otherwise the positional directory is set as that
        // property before the Jts.ini settings are fetched below.
        if (srcDir != null && System.getProperty("jtsConfigDir") == null) {
            System.setProperty("jtsConfigDir", srcDir);
        }
        JtsSettings config = JtsSettings.getInstance();
        LoginSettings settings = new LoginSettings();
        settings.setJtsDir(LaunchSupport.resolveJtsDir(srcDir));
        // Debug and HmdsDebug are on when the argument says so or when Jts.ini holds exactly "1"
        // under Communication, so a value such as "true" there does not count. The internal,
        // position-detail and out-of-band flags come only from the arguments.
        settings.setFlags(LaunchSupport.getBooleanProperty(properties, "debug")
                        || "1".equals(config.getString("Communication", "Debug")),
                LaunchSupport.getBooleanProperty(properties, "hmdsDebug")
                        || "1".equals(config.getString("Communication", "HmdsDebug")),
                LaunchSupport.getBooleanProperty(properties, "internal"),
                LaunchSupport.getBooleanProperty(properties, "logPositionDetails"),
                LaunchSupport.getBooleanProperty(properties, "outOfBandDebug"));
        // The settings directory is applied before the connection settings are created; setConfig
        // then also sets the first connection settings when the peer has a host.
        LaunchSupport.applySettingsDir(settings, settings.getJtsDir(), config);
        settings.setConfig(LaunchSupport.createConnectionSettings(settings, properties, config));
        LaunchSupport.applyConnectionSettings(settings, config, true);
        LaunchSupport.configureBrowser(settings, config, true);
        LogonSettings.setSettings(settings);
        LaunchSupport.applyRegionalSettings(settings, true, config, properties);
        LoggingConfigurator.addLogFiles(settings.getJtsDir());
        LaunchSupport.setupSession(settings.getJtsDir());
        LaunchSupport.logStartupSettings(settings);
        logger.info("Launch arguments: {}", Arrays.toString(args));
        // Assigned last, after logging is configured and the session is set up, so readers of
        // instance get a fully built session.
        instance = new LoginSession2(new LoginParams(args, properties, config, settings));
        return instance.params;
    }

    public static LoginSession2 getInstance() {
        return instance;
    }

    public LoginSettings getSettings() {
        return params.getSettings();
    }

    public static LoginParams getLoginParams() {
        return instance == null ? null : instance.params;
    }

    public static void setLaunched(boolean launched) {
        LoginSession2.launched = launched;
    }

    public static boolean isLaunched() {
        return launched;
    }

    /**
     * The per-user settings file in the settings directory.
     */
    public static String getSettingsFileName(String userKey) {
        // Needs parseArgs to have run, because instance is read without a null check.
        LoginSettings settings = instance.getSettings();
        String dir = settings.getSettingsDir() != null ? settings.getSettingsDir() : settings.getJtsDir();
        // Falls back to the Jts directory when no settings directory is set; the user key bob
        // gives bob.xml in that directory.
        return new File(dir, userKey + ".xml").getPath();
    }

    public static String normalizeUser(String user) {
        return UserCredentials.toUserKey(user);
    }

    public static void saveGdprAnswer(String answer) {
        JtsSettings.set("Logon", "GDPRAnswer", answer);
    }

    public static String getServerName() {
        return instance == null ? null : instance.getSettings().getConnectionSettings().getHost();
    }

    /**
     * Re-reads the URL settings, then runs the callback on the event thread.
     */
    public static void requestMiscUrls(Runnable callback) {
        UrlConfig.refresh(() -> StringUtils.invokeLater(callback));
    }

    /**
     * With no pattern the arguments are joined by commas.
     */
    public static String format(String pattern, Object[] args) {
        if (pattern == null) {
            StringBuilder text = new StringBuilder();
            for (Object arg : args) {
                // A comma goes before an argument only once some text exists, so {1, "a", null}
                // gives "1,a,null" while {"", "x"} gives "x".
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(arg);
            }
            return text.toString();
        }
        // With a pattern, "{0}-{1}" and {1, 2} give "1-2".
        return MessageFormat.format(pattern, args);
    }
}
