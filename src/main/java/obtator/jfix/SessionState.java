/*
 * Keeps process-wide session data in static fields: a name, host and user, all replaced together
 * by startSession, and a started flag changed only through setStarted. isStopped is the negation
 * of that flag, and isReady tests whether the session name begins with DEFAULT_PORT. startSession
 * adjusts the login settings in JtsSettings from the new name. On a call made while not started,
 * it also hands the splash screen to StringUtils.invokeLater and logs the host. startSession never
 * sets the flag itself, so a caller must call setStarted(true) for later calls to take the
 * already-started path.
 */
package obtator.jfix;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.SplashScreen;
import obtator.feature.welcome.WelcomeScreen;
import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;

public class SessionState {
    private static final Logger LOG = LogManager.getLogger(SessionState.class);
    private static String sessionName;
    private static String sessionHost;
    private static String sessionUser;
    private static final String DEFAULT_PORT = "9999";
    private static boolean started;

    static {
        // Sets the flag to false when the class loads, so the first startSession call takes the
        // not-started path.
        setStarted(false);
    }

    /* Getters and Setters */
    public static String getHost() {
        return sessionHost;
    }

    public static String getUser() {
        return sessionUser;
    }

    /**
     * A null name gives false only while stopped; while started, the name must be non-null, or
     * startsWith throws a NullPointerException.
     */
    public static boolean isReady() {
        boolean isStopped = isStopped();
        String compareName = sessionName;
        if(isStopped) {
            if(compareName == null) return false;
            compareName = sessionName;
        }
        // Both branches return this same prefix test. For example, "99991" gives true and "19999"
        // gives false.
        boolean startsWithDefaultPort = compareName.startsWith(DEFAULT_PORT);
        if (isStopped) {
            if (startsWithDefaultPort) return true;
            return false;
        }
        return startsWithDefaultPort;
    }

    public static String getName() {
        return sessionName;
    }

    public static void startSession(final String sessionName, final String sessionHost, final String sessionUser) {
        boolean wasAlreadyStarted = isStarted();
        // The fields are overwritten before any check, so the login rules below read the new name,
        // not the previous one.
        SessionState.sessionName = sessionName;
        SessionState.sessionHost = sessionHost;
        SessionState.sessionUser = sessionUser;
        String compare = SessionState.sessionName;
        if (wasAlreadyStarted) {
            // For example, an already-started session named "9999" sets the flag true and one
            // named "abc" sets it false.
            JtsSettings.setIndMainLogin(compare.startsWith(DEFAULT_PORT));
        } else if (compare != null && compare.startsWith(DEFAULT_PORT)
                && compare.length() > DEFAULT_PORT.length()) {
            // a name that continues after the default port prefix turns both login flags off
            JtsSettings.setMindMainLogin(false);
            // A name of exactly "9999", or a null name, skips this branch and leaves both settings
            // unchanged.
            JtsSettings.setIndMainLogin(false);
        }
        SplashScreen welcomeScreen = WelcomeScreen.getSplashScreen();
        // The splash screen is fetched on every call but used only on a first start; when it is
        // absent, only the host is logged.
        if (!wasAlreadyStarted) {
            if (welcomeScreen != null) {
                StringUtils.invokeLater(new CloseWelcomeTask(welcomeScreen));
            }
            LOG.info(sessionHost);
        }

    }

    public static void setStarted(boolean started) {
        SessionState.started = started;
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isStopped() {
        if(!isStarted()) return true;
        return false;
    }


}
