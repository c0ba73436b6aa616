/*
 * Program entry point: it prepares the runtime, runs the startup and update checks, fetches jars,
 * then queues the login window and blocks main until that is done. main runs StartupTask through
 * StringUtils.invokeAndWait and reads the downloadDisabled flag that task may set. It then
 * schedules RunAndNotify wrapping LoginTask through UrlConfig and waits on a private monitor.
 * setupLookAndFeel is called from StartupTask, and readBuildTimestamp feeds the final log line.
 * The suppressed flag in LauncherProperties gates the usage check, the display setup and the
 * download choice.
 */
package jclient;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.Manifest;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.EnvironmentVerifier;
import obtator.download.JarDownloader;
import obtator.jclient.CommonPoolThreadFactory;
import obtator.jclient.login.LaunchSupport;
import obtator.jclient.login.LoginSession2;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.plaf.TwsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.DiagnosticsReporter;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.jutils.logging.config.LoggingConfigurator;
import obtator.security.DisplaySettings;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.url.UrlConfig;

public class Launcher
    implements DontObfuscate
{
    /**
     * Static initializers run in textual order, so logging is reconfigured before the logger field
     * below is created.
     */
    static
    {
        LoggingConfigurator.reconfigure();
    }

    static final Logger logger = LogManager.getLogger(Launcher.class);
    private static final String defaultVersion = "unknown";

    public static void main(String[] args)
    {
        if (!LauncherProperties.isSuppressed()) {
            // Without the source directory argument, main prints usage and exits with status 0.
            if (args.length < 1) {
                logger.info("Usage: java -cp <required jar files> " +
                            Launcher.class.getName() + " <srcDir>");
                System.exit(0);
            }
            CommonPoolThreadFactory.initCommonPool();

            DisplaySettings.allowRestrictedHeaders();
            DisplaySettings.configureDisplay();

            ComponentHelper.startJavaFx();
        }

        LaunchSupport.initializeApp("Launcher");
        LoginParams loginParams = LoginSession2.parseArgs(args);
        ProgramUtils.setDiagnostics(new DiagnosticsReporter());
        EnvironmentVerifier.verify(EnvironmentVerifier.EntryPoint.TWS_UPDATABLE);
        AtomicBoolean downloadDisabled = new AtomicBoolean(false);
        // StartupTask may set downloadDisabled; the flag is read only after this call returns.
        StringUtils.invokeAndWait(new StartupTask(args, downloadDisabled));
        // If other launchers blocked auto-update, the existing jars are refreshed instead of
        // downloaded; when suppressed, download always runs.
        if (!LauncherProperties.isSuppressed() && downloadDisabled.get()) {
            logger.warn("Downloading jars is disabled.");
            JarDownloader.refreshJars();
        } else {
            JarDownloader.download();
        }
        LoginSession2.setLaunched(true);
        UserCredentials session = LaunchSupport.getLogonUser(loginParams.getConfig(),
                loginParams.getProperties());
        LoginTask loginTask = new LoginTask(loginParams, session);
        // A private lock object, so only RunAndNotify can wake this wait.
        Object monitor = new Object();
        synchronized(monitor) {
            // Scheduled while holding the monitor, so the notify cannot come before this wait.
            UrlConfig.schedule(new RunAndNotify(loginTask, monitor));
            try {
                // main stays here until RunAndNotify has handed LoginTask to invokeLater and
                // called notify; an interrupt is logged and main continues.
                monitor.wait();
            } catch (InterruptedException e) {
                logger.error("Failed launcher connection waiting.", e);
            }

        }
        logger.info("Launcher created @ " + readBuildTimestamp());
    }

    public static void initSettings()
    {
        String name = JtsSettings.getThemeName(JtsSettings.getInstance());
        ThemeManager.setRequestedName(name);
    }

    static void setupLookAndFeel()
    {
        // The theme name must be requested before createMetalTheme reads currentName.
        initSettings();
        try { // set Look and Feel
            MetalTheme theme = ThemeManager.createMetalTheme(ThemeManager.currentName());
            MetalLookAndFeel.setCurrentTheme(theme);
            UIManager.setLookAndFeel(TwsLookAndFeel.class.getName());
        } catch (Throwable lookAndFeelError) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ignored) {
                logger.error("Exception occurred", ignored);
            }
        }
    }

    /**
     * Reads the Build-Timestamp attribute from the manifest of the jar that holds this class, and
     * returns "unknown" when it cannot.
     */
    private static String readBuildTimestamp()
    {
        URL codesource;
        URLConnection connection;

        String buildTimestamp = defaultVersion;
        try {
            if (LauncherProperties.isActive()) {
                // A missing class resource yields the default.
                if ((codesource = Launcher.class.getResource("Launcher.class")) == null) {
                    return buildTimestamp;
                }
            } else {
                codesource = Launcher.class.getResource("Launcher.class");
            }
            connection = codesource.openConnection();
            // When the class is loaded from a directory rather than a jar, the connection is not a
            // JarURLConnection, so the default is returned.
            if (LauncherProperties.isActive() && !(connection instanceof JarURLConnection)) {
                return buildTimestamp;
            }
            JarURLConnection jarConnection = (JarURLConnection) connection;
            jarConnection.setUseCaches(false);
            Manifest manifest = jarConnection.getManifest();
            String version = manifest.getMainAttributes().getValue("Build-Timestamp");
            if (LauncherProperties.isActive() && (version == null)) {
                return buildTimestamp;
            }
            buildTimestamp = version;
        } catch (IOException e) {
            // On an I/O error buildTimestamp keeps its value "unknown".
            logger.error("Error reading launcher Manifest.");
        }
        return buildTimestamp;
    }

}
