package obtator.jclient;

import obtator.jconnection.AuthSession;

/**
 * This interface is used to get the connection.
 */
public interface ConnectionProvider {
    /**
     * ConnectionAware extends this interface; its doc allows the connection to be absent.
     */
    AuthSession getConnection();
}
