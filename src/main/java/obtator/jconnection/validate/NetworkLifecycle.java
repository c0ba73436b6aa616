/*
 * Three callbacks for the login connection's network outcomes: established, unreachable and
 * aborted.
 */
package obtator.jconnection.validate;

/**
 * Told by the login connection how its network connection goes.
 */
public interface NetworkLifecycle
{
  void onNetworkConnectionEstablished();

  void onNetworkConnectionDeemUnreachable();

  void onNetworkConnectionAborted();
}
