/*
 * Singleton whose isActive asks the bridge from ServerBridgeFactory on every call, so it always
 * reflects the bridge's current state.
 */
package obtator.iserver;

/**
 * Whether this process runs as an iServer engine: the server bridge is active.
 */
public final class ServerState {
    private static final ServerState INSTANCE = new ServerState();

    private ServerState() {
    }

    public static ServerState getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return ServerBridgeFactory.getBridge().isActive();
    }
}
