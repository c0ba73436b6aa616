/*
 * Tells whether the launcher uses the wide layout, which is exactly when LoginDialogsMgr reports
 * itself disabled.
 */
package obtator.jclient;

/**
 * How the launcher lays out its login window.
 */
public class LauncherMode {

    private LauncherMode() {
    }

    /** The full-size window, not the compact login dialog. */
    public static boolean isWideLayout() {
        return !LoginDialogsMgr.isEnabled();
    }
}
