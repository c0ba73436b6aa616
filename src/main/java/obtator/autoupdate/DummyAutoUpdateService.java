package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default implementation used when no other auto-update service is available.
 */
public class DummyAutoUpdateService implements IAutoUpdateService {
    
    private static final Logger logger = LogManager.getLogger(DummyAutoUpdateService.class);
    
    /**
     * Both properties are read on every call, so a change takes effect without a restart.
     */
    private static final String channelProperty = "qa.channel";
    private static final String simulateUpdateErrorProperty = "qa.simulateUpdateError";
    
    /**
     * {@inheritDoc}
     * 
     * <p>This method checks the {@code "qa.channel"} system property value that is expected to contain
     * the name of a preferred channel.</p>
     * 
     * <p>In case of a missing or invalid property value, this method returns
     * the {@link PreferredChannel#NIGHTLY} channel as a default one.</p>
     * 
     * @return {@inheritDoc}
     */
    @Override
    public PreferredChannel getPreferredChannel() {
        // A missing property yields NIGHTLY without logging. An unknown name logs an error and
        // also yields NIGHTLY. Case is ignored, so "beta" selects BETA.
        PreferredChannel defaultChannel = PreferredChannel.NIGHTLY;
        String channelName = System.getProperty(channelProperty);
        PreferredChannel channel = null;
        try {
            channel = channelName == null ? null : PreferredChannel.valueOf(channelName.toUpperCase());
        } catch (IllegalArgumentException e) {
            logger.error("Invalid preferred channel '{}' specified in the '{}' system property. "
                            + "Using the default one ('{}').",
                    channelName, channelProperty, defaultChannel.name().toLowerCase());
        }
        return channel == null ? defaultChannel : channel;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This method always returns {@code false}.</p>
     * 
     * @return {@inheritDoc}
     */
    @Override
    public boolean isNightlyChannelEnabled() {
        // Returns false even though NIGHTLY is the default preferred channel.
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * <p><b>Note:</b> Currently it's implemented as a normal {@code System.exit(0)} method call
     * that does nothing but shutting down JVM.</p>
     */
    @Override
    public void restartJvm(PreferredChannel channel) {
        // Delegates with skipUpdateCheck set to false; the login-name overload does the same.
        restartJvm(channel, false);
    }

    /**
     * {@inheritDoc}
     * 
     * <p><b>Note:</b> Currently it's implemented as a normal {@code System.exit(0)} method call
     * that does nothing but shutting down JVM.</p>
     */
    @Override
    public void restartJvm(PreferredChannel channel, boolean skipUpdateCheck) {
        // Channel and skipUpdateCheck are only logged. The process exits with status 0, so this
        // method never returns.
        logger.debug("Restarting JVM [channel={},skipUpdateCheck={}]...", channel, skipUpdateCheck);
        System.exit(0);
    }

    /**
     * {@inheritDoc}
     * 
     * <p><b>Note:</b> Currently it's implemented as a normal {@code System.exit(0)} method call
     * that does nothing but shutting down JVM.</p>
     */
    @Override
    public void restartJvm(String obfuscatedLoginName) {
        restartJvm(obfuscatedLoginName, false);
    }

    /**
     * {@inheritDoc}
     * 
     * <p><b>Note:</b> Currently it's implemented as a normal {@code System.exit(0)} method call
     * that does nothing but shutting down JVM.</p>
     */
    @Override
    public void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck) {
        logger.debug("Restarting JVM [obfuscatedLoginName={},skipUpdateCheck={}]...", 
                obfuscatedLoginName, skipUpdateCheck);
        System.exit(0);
    }

    /**
     * {@inheritDoc}
     * 
     * <p><b>Note:</b> Currently it's implemented as a normal {@code System.exit(0)} method call
     * that does nothing but shutting down JVM.</p>
     */
    @Override
    public void restartJvm(String obfuscatedLoginName, PreferredChannel channel,
            boolean skipUpdateCheck) throws AutoUpdateException {
        logger.debug("Restarting JVM [obfuscatedLoginName={},channel={},skipUpdateCheck={}]...", 
                obfuscatedLoginName, channel, skipUpdateCheck);
        System.exit(0);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This method throws {@link UpdateFailedException} exception containing an error message
     * if the {@code "qa.simulateUpdateError"} system property contains {@code true}
     * value; otherwise, does nothing and returns immediately without exceptions.</p>
     */
    @Override
    public void checkForUpdate() throws UpdateFailedException {
        logger.debug("Checking for an update...");
        // Boolean.getBoolean is true only for "true" in any case; an unset or different value does
        // nothing.
        if (Boolean.getBoolean(simulateUpdateErrorProperty)) {
            throw new UpdateFailedException("Update failed (simulated)");
        }
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This method always returns {@code false}.</p>
     * 
     * @return {@inheritDoc}
     */
    @Override
    public boolean areInstalledLaunchersRunning() {
        return false;
    }
}
