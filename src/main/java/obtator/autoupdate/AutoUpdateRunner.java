/*
 * Runs the startup update check through the located IAutoUpdateService and reports which preferred
 * channel that service names. checkForUpdates first refuses to proceed while installed launchers
 * are running, then repeats checkForUpdate until it succeeds, showing a modal UpdateErrorDialog
 * after each failure so the user either retries or the process exits.
 */
package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks for application updates before startup.
 */
public class AutoUpdateRunner {
    
    private static final Logger logger = LogManager.getLogger(AutoUpdateRunner.class);
    
    private AutoUpdateRunner() {}
    
    /**
     * Checks for updates; on failure asks the user whether to try again or to exit.
     */
    public static void checkForUpdates() throws InstalledLaunchersRunningException {
        final int[] flags = InstallerType.getFlags();
        boolean tryAgain = false;
        int retryCount = 0;
        // Checked once before any attempt; the exception goes to the caller and no dialog is
        // shown.
        if (AutoUpdateServiceLocator.getService().areInstalledLaunchersRunning()) {
            throw new InstalledLaunchersRunningException("Installed launchers are running");
        }
        do {
            try {
                AutoUpdateServiceLocator.getService().checkForUpdate();
                tryAgain = false;
            } catch (UpdateFailedException e) {
                logger.catching(e);
                UpdateErrorDialog dialog = new UpdateErrorDialog();
                // The dialog is modal, so setVisible blocks until the user presses Try Again or
                // closes it; isTryAgainPressed then reports the choice.
                dialog.setVisible(true);
                tryAgain = dialog.isTryAgainPressed();
                if (flags == null) {
                    System.exit(tryAgain ? 1 : 0);
                }
                if (tryAgain) {
                    logger.info("Retrying [retryCount: {}]...", ++retryCount);
                } else {
                    logger.info("Application exit");
                    System.exit(0);
                }
            }
        } while (tryAgain);
    }
    
    /**
     * Each channel check asks the service again instead of caching, so it reflects the preference
     * at call time.
     */
    public static boolean isAlphaChannel() {
        return AutoUpdateServiceLocator.getService().getPreferredChannel().equals(PreferredChannel.ALPHA);
    }
    
    public static boolean isBetaChannel() {
        return AutoUpdateServiceLocator.getService().getPreferredChannel().equals(PreferredChannel.BETA);
    }
    
    public static boolean isNightlyChannel() {
        return AutoUpdateServiceLocator.getService().getPreferredChannel().equals(PreferredChannel.NIGHTLY);
    }
}
