/*
 * Declares a connection check that can be refreshed and reset, reporting its last check time,
 * attempt count, connected state and parameters.
 */
package obtator.jconnection.validate;

import obtator.jconnection.ConnectionParams;

public abstract interface ConnectionProbe
{
  public abstract void refresh();

  public abstract long getLastCheckTime();

  public abstract int getAttemptCount();

  public abstract void reset();

  public abstract boolean isConnected();

  public abstract ConnectionParams getConnectionInfo();
}
