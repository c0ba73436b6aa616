/*
 * Contract for one connectivity check, reported to a listener, plus a destroy call.
 */
package obtator.jconnection.validate;

/**
 * Checks once whether the internet connection works and reports the verdict.
 */
public interface IspValidator
{
  void validate(INetworkConnectivityAcceptor listener);

  void destroy();
}
