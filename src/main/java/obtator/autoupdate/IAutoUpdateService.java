/*
 * Service contract for the updater: reports channel settings, checks for updates, and restarts the
 * JVM with a login name, a channel, or both, optionally skipping the update check.
 */
package obtator.autoupdate;

/**
 * Checks for updates and restarts the application, optionally on another channel.
 */
public interface IAutoUpdateService {

    PreferredChannel getPreferredChannel();

    boolean isNightlyChannelEnabled();

    void restartJvm(PreferredChannel channel);

    void restartJvm(PreferredChannel channel, boolean skipUpdateCheck);

    void restartJvm(String obfuscatedLoginName);

    void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck);

    /**
     * The only restart variant that declares AutoUpdateException.
     */
    void restartJvm(String obfuscatedLoginName, PreferredChannel channel, boolean skipUpdateCheck)
            throws AutoUpdateException;

    void checkForUpdate() throws UpdateFailedException;

    boolean areInstalledLaunchersRunning();
}
