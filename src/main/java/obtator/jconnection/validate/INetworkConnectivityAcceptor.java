/*
 * Callback that receives the verdict of a connectivity check as one of three statuses.
 */
package obtator.jconnection.validate;

/**
 * Receives the verdict of a network connectivity check.
 */
public interface INetworkConnectivityAcceptor
{
  /**
   * NONE means no verdict was reached, which is different from a confirmed CONNECTION_DOWN.
   */
  public enum NetworkConnectivityStatus
  {
  /**
   * NONE is the third status, distinct from both a live and a down verdict.
   */
  CONNECTION_LIVE,  CONNECTION_DOWN,  NONE;
  }

  void onStatusChanged(NetworkConnectivityStatus status);
}
