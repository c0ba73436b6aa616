/*
 * Singleton whose isActive gives exactly what ServerState.isActive gives, since both ask
 * ServerBridgeFactory's bridge; it keeps no state of its own.
 */
package obtator.iserver;

/**
 * The hot-backup service of an iServer engine; active only when the server bridge is.
 */
public final class iServerHotBackupService {
    private static final iServerHotBackupService INSTANCE = new iServerHotBackupService();

    private iServerHotBackupService() {
    }

    public static iServerHotBackupService getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return ServerBridgeFactory.getBridge().isActive();
    }
}
