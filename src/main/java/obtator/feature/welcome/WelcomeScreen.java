/*
 * Static holder of the one welcome splash: show builds it over a parent frame after hiding any old
 * one, hide disposes it, and the other methods reach it through the shared splash field. init runs
 * once, creating the ad image directory under the Jts config directory and starting the private
 * splash download. Closing the splash either runs a ShowFrameRunnable for the parent or, without a
 * parent, aborts the log-in through Progress. The ad provider is built lazily, and ad panes only
 * when ads are enabled.
 */
package obtator.feature.welcome;

import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.ads.AdImageContainer;
import obtator.feature.welcome.ads.AdImageContainer.AdImageSize;
import obtator.jclient.login.UserCredentials;
import obtator.jfix.SessionState;
import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;

/**
 * Entry point of the welcome screen shown while logging in: creates the splash window over the
 * login window, routes progress to it and cancels the log-in when it is closed.
 */
public class WelcomeScreen {
    static final Logger LOG = LogManager.getLogger(WelcomeScreen.class);
    private static final String IMAGE_DIR = "ads";

    /**
     * The splash now shown, or null; hide clears it before disposing, so the field never holds a
     * disposed window.
     */
    private static SplashScreen splash;
    private static JFrame mainFrame;
    private static AdProvider adProvider;
    /**
     * User of the running log-in, sent to the ad service; null before a log-in starts.
     */
    private static String userName;
    /**
     * Guarded by the class lock through the synchronized init.
     */
    private static boolean initialized;

    /**
     * Guard value read at the top of the splash methods; null keeps their normal path.
     */
    static String flowGuard() {
        // Always null, so the splash methods take their normal path.
        return null;
    }

    /**
     * Creates the welcome directories and starts the private splash download, once.
     */
    static synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before the work, so a failing mkdirs or download is not retried.
        initialized = true;
        new File(getImageDirectory()).mkdirs();
        PrivateSplashScreen.downloadSplash();
    }

    public static void show(JFrame parent, boolean standalone, UserCredentials uc) {
        init();
        // Disposes any earlier splash, so only one exists at a time.
        hide();
        mainFrame = parent;
        // With a parent, closing runs a ShowFrameRunnable for it; without one, onCancelAction
        // stops the log-in.
        Runnable onClose = parent != null ? new ShowFrameRunnable(parent) : WelcomeScreen::onCancelAction;
        String user = uc != null ? uc.getUserName() : null;
        // createPane reads this field when it builds the ad container.
        userName = user;
        splash = new SplashScreen(parent, 40, onClose, standalone, null, SessionState.getHost());
        // A null user is passed on as it is, also to isDemoUser.
        splash.setProgressText(user, UserCredentials.isDemoUser(user));
        splash.setVisible(true);
    }

    /**
     * Shows the current welcome screen again, e.g. after a dialog hid it.
     */
    public static void show() {
        if (splash != null) {
            splash.setVisible(true);
        }
    }

    public static void hide() {
        SplashScreen current = splash;
        splash = null;
        if (current != null) {
            current.setVisible(false);
            current.dispose();
        }
    }

    public static SplashScreen getSplashScreen() {
        return splash;
    }

    public static Window getWindow() {
        SplashScreen current = splash;
        // A local copy, so a concurrent hide cannot clear the field between the test and the use.
        return current != null ? current.getWindow() : null;
    }

    public static Window getMainWindow() {
        return mainFrame;
    }

    public static void showStatus(int connectionId) {
        LOG.info("Welcome screen status for connection {}", connectionId);
        // Only logs the id and shows the splash again if there is one.
        show();
    }

    public static void setConnectionDown(boolean down) {
        SplashScreen current = splash;
        if (current != null) {
            current.setDisconnected(down);
        }
    }

    /**
     * Layered pane holding the ad image; null when ads are off.
     */
    public static JLayeredPane createPane(boolean standalone, SplashScreen callback, double scale) {
        // Callers must handle the null returned while ads are disabled.
        if (!obtator.feature.welcome.ads.AdServicesConfig.ENABLED) {
            return null;
        }
        // the ad image is drawn at a quarter of its size, so the four-times size fills the cell
        AdLayeredPane pane = new AdLayeredPane(new AdImageContainer(callback, AdImageSize.LARGE_X4, userName, (float) scale));
        pane.add(pane.adComponent);
        pane.setOpaque(false);
        LOG.info("Welcome ad pane created [standalone={}]", standalone);
        return pane;
    }

    /**
     * Clears (or sets) the status line under the progress bar.
     */
    static void setStatusText(String text) {
        SplashScreen current = splash;
        if (current != null) {
            // The text is set later through invokeLater, on the splash captured now, even if it is
            // replaced meanwhile.
            StringUtils.invokeLater(() -> current.messageLabel.setText(text));
        }
    }

    public static synchronized AdProvider getAdProvider() {
        // Created once under the class lock; later calls return the same store.
        if (adProvider == null) {
            adProvider = new AdLocatorStore();
        }
        return adProvider;
    }

    /**
     * The Jts directory holding jts.ini, ending with a separator.
     */
    static String getConfigDir() {
        String iniPath = JtsSettings.getIniPath();
        // An ini path of /opt/Jts/jts.ini gives /opt/Jts; an empty path falls back to Jts under
        // user.home.
        File dir = StringUtils.isNotEmpty(iniPath) ? new File(iniPath).getAbsoluteFile().getParentFile()
                : new File(System.getProperty("user.home"), "Jts");
        // The trailing separator lets callers append names directly, as getImageDirectory does.
        return dir.getPath() + File.separator;
    }

    static String getDataDir() {
        return getConfigDir();
    }

    public static String getImageDirectory() {
        // A data directory of /home/u/Jts/ gives /home/u/Jts/ads/.
        return getDataDir() + IMAGE_DIR + File.separator;
    }

    /**
     * Close of the welcome screen: stops the running log-in.
     */
    static void onCancelAction() {
        LOG.info("Log-in cancelled from the welcome screen");
        // abort runs before hide, so the log-in is stopped while the splash is still up.
        Progress.abort();
        hide();
    }
}
