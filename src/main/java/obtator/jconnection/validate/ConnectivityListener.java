/*
 * Relays one validator's status to the welcome screen, setting the connection-down flag true for
 * CONNECTION_DOWN and false for any other status.
 */
package obtator.jconnection.validate;

import obtator.feature.welcome.WelcomeScreen;

class ConnectivityListener
  implements INetworkConnectivityAcceptor
{
  final IspConnectivityValidator validator;
  final NetworkConnectionMonitor monitor;

  ConnectivityListener(NetworkConnectionMonitor monitor, IspConnectivityValidator validator)
  {
    this.monitor = monitor;
    this.validator = validator;
  }

  @Override
  public void onStatusChanged(INetworkConnectivityAcceptor.NetworkConnectivityStatus status)
  {
    // Statuses from a validator that the monitor has since replaced or dropped are ignored.
    if (this.monitor.validator == this.validator)
      WelcomeScreen.setConnectionDown(status == INetworkConnectivityAcceptor.NetworkConnectivityStatus.CONNECTION_DOWN);
  }
}
