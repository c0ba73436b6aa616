package obtator.jconnection.validate;

/**
 * NONE means no verdict was reached, which is different from a confirmed CONNECTION_DOWN.
 */
public enum INetworkConnectivityAcceptor$NetworkConnectivityStatus
{
CONNECTION_LIVE,  CONNECTION_DOWN,  NONE;

}
