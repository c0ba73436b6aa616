/*
 * Update channels with an availability check in which only NIGHTLY depends on the service's
 * setting.
 */
package obtator.autoupdate;

/**
 * Update channels a user can prefer. NIGHTLY is offered only when the update service enables it.
 */
public enum PreferredChannel {
    ALPHA,
    BETA,
    NIGHTLY;

    public boolean isEnabled() {
        // Short-circuits, so ALPHA and BETA never look up the service.
        return this != NIGHTLY || AutoUpdateServiceLocator.getService().isNightlyChannelEnabled();
    }
}
