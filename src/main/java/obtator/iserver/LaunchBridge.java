/*
 * Singleton that answers the UI's headless question by asking ServerBridgeFactory's bridge on
 * every call, caching nothing.
 */
package obtator.iserver;

/**
 * The view the launcher's UI has of the server bridge.
 */
public final class LaunchBridge {
    private static final LaunchBridge INSTANCE = new LaunchBridge();

    private LaunchBridge() {
    }

    public static LaunchBridge getBridge() {
        return INSTANCE;
    }

    /** True while no interactive UI runs: headless. */
    public boolean isInactive() {
        return ServerBridgeFactory.getBridge().isHeadless();
    }
}
