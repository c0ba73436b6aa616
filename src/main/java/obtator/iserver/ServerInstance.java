/*
 * Exposes two constants: DEFAULT, and current, taken once from ClientIdProvider.DEFAULT_PROVIDER
 * when the interface is initialised.
 */
package obtator.iserver;

/**
 * One server instance the program serves; outside iServer there is only DEFAULT.
 */
public interface ServerInstance {
    ServerInstance DEFAULT = new DefaultServerInstance();

    /** The instance of this process. */
    ServerInstance current = ClientIdProvider.DEFAULT_PROVIDER.clientId();
}
