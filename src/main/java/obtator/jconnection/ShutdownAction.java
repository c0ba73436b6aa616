/*
 * Logs the end of a session with its details and then runs the action supplied at construction. A
 * static active flag is shared by all instances and can be read and set from anywhere. The
 * remaining static queries each return a fixed value that callers branch on.
 */
package obtator.jconnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client's action when its session ends for good. The static flags select the connection
 * code's normal paths.
 */
public class ShutdownAction {
    private static final Logger LOG = LogManager.getLogger(ShutdownAction.class);

    /**
     * Static, so one value is shared by every instance and every caller.
     */
    private static boolean active;

    private final Runnable action;

    public ShutdownAction(Runnable action) {
        this.action = action;
    }

    public void dispatch(DisconnectDetails details) {
        LOG.info("Session ended: {}", details);
        // With a null action, dispatch only logs.
        if (action != null) {
            action.run();
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    /**
     * This query and the five below each return the same fixed value every time.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isShutdownComplete() {
        return true;
    }

    public static boolean isShuttingDown() {
        return false;
    }

    public static boolean isSuspended() {
        return false;
    }

    public static boolean usePrimaryPath() {
        return true;
    }

    public static boolean useAlternatePath() {
        return false;
    }
}
