package obtator.jclient;

/**
 * Isolate classes from login/connection management.
 *
 * Dependent classes only need to know how to set the connection status and get the connection, if it exists.
 * Doesn't care where the connection comes from and who manages it.
 */

public interface ConnectionAware extends ConnectionProvider {
    /**
     * The flag gives the connection status to the dependent class.
     */
    void setConnectionEnabled(boolean b);
}
