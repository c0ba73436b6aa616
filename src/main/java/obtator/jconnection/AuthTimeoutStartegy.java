/*
 * The value LoginCallbacks.getTimeoutStrategy returns; it has one constant.
 */
package obtator.jconnection;

/**
 * How the login answers a silent server: AUTH_TIMEOUT ends the attempt when the login timeout runs out.
 */
public enum AuthTimeoutStartegy {
    AUTH_TIMEOUT
}
