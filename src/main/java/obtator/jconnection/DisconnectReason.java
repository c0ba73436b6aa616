/*
 * Carried in DisconnectDetails; each close passes one of these values.
 */
package obtator.jconnection;

/**
 * Why a connection was closed.
 */
public enum DisconnectReason {
    DISCONNECT_BY_DESIGN,
    DISCONNECT_ON_BROKEN_SOCKET,
    DISCONNECT_ON_EXIT_SESSION,
    NEED_SSL
}
