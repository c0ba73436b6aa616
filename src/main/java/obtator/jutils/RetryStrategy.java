/*
 * Contract for deciding whether to retry a download and how long to wait first. It carries a
 * shared logger and a no-retry default.
 */
package obtator.jutils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface RetryStrategy {

  Logger LOGGER = LogManager.getLogger(RetryStrategy.class);

  RetryStrategy   DEFAULT = new NoRetryStrategy();

  boolean isEnabled();

  void onStarted();

  boolean isRetryAllowed();

  boolean waitBeforeRetry(long bytesDownloaded);

  long getLastDelay();
}
