/*
 * Static helpers the login code calls to drive the welcome splash; each looks up the current
 * SplashScreen from WelcomeScreen and does nothing when none is shown. Two shared statics live
 * here as well: the abort action that WelcomeScreen runs when the user closes the splash, and the
 * login time metrics, which are logged on request.
 */
package obtator.feature.welcome;

import obtator.gstat.Auditable;
import obtator.jutils.StringUtils;

/**
 * Static bridge from the login thread to the welcome screen: progress steps, messages, retry
 * countdown, the abort action run when the screen is closed, and the login time metrics.
 */
public class Progress {
    /**
     * Replaced by each setAbortAction and cleared by abort, so one action runs at most once.
     */
    private static Runnable abortAction;
    private static Auditable timeMetrics;

    public static void setLoginAttempt(int attempt) {
        // Read into a local once, since WelcomeScreen.hide can clear the splash at any time.
        SplashScreen splash = WelcomeScreen.getSplashScreen();
        if (splash != null) {
            splash.setProgressStep(attempt);
        }
    }

    public static void clearSplashDialog() {
        SplashScreen splash = WelcomeScreen.getSplashScreen();
        if (splash != null) {
            splash.reset();
        }
    }

    public static void setAbortAction(Runnable action) {
        abortAction = action;
    }

    /**
     * Runs the abort action of the running log-in, once.
     */
    static void abort() {
        // Read and cleared before running, so a second abort, even one from inside the action,
        // finds null.
        Runnable action = abortAction;
        abortAction = null;
        if (action != null) {
            action.run();
        }
    }

    public static void onInitStart(String text, boolean force) {
        SplashScreen splash = WelcomeScreen.getSplashScreen();
        if (splash != null) {
            // The text goes both to the progress bar, under source init, and to the message label;
            // force reaches the label only.
            splash.updateProgress(text, "init");
            splash.setMessageText(text, force);
        }
    }

    /**
     * Shows a message with the step and source given to the progress bar, e.g. ("wait",
     * "reconnect") while waiting to reconnect, when the log-in cannot be cancelled.
     */
    public static void enableBottomLabel(String text, String step, String source) {
        SplashScreen splash = WelcomeScreen.getSplashScreen();
        if (splash != null) {
            splash.updateProgress(step, source);
            splash.setMessageText(text, false);
        }
    }

    public static void enableRetrySeconds(int seconds) {
        SplashScreen splash = WelcomeScreen.getSplashScreen();
        if (splash != null) {
            splash.startCountdown(seconds);
        }
    }

    public static void resetSplashScreen(Runnable task) {
        // StringUtils.invokeLater runs the task later; nothing here touches the splash itself.
        StringUtils.invokeLater(task);
    }

    public static Auditable getLoginTimeMetrics() {
        return timeMetrics;
    }

    public static void enableTimeMetrics(Object owner, Auditable metrics) {
        // owner is only logged, and a second call replaces the metrics.
        timeMetrics = metrics;
        WelcomeScreen.LOG.info("Login time metrics enabled for {}: {}", owner, metrics);
    }

    public static void printTimeMetrics() {
        WelcomeScreen.LOG.info("Login time metrics: {}", timeMetrics);
    }
}
