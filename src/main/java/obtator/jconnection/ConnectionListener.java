package obtator.jconnection;

/**
 * Receives notifications about the state of a connection.
 */
public interface ConnectionListener {

    /**
     * Notification that the connection has been re-established.
     */
    void onReconnect();

    /**
     * Notification that the connection has been closed.
     */
    void onClose();
}
