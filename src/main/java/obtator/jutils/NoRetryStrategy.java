/*
 * Disabled retry strategy: waitBeforeRetry always refuses without waiting and the last delay is
 * always zero. It backs RetryStrategy.DEFAULT.
 */
package obtator.jutils;

class NoRetryStrategy implements RetryStrategy {

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public long getLastDelay() {
    return 0;
  }

  @Override
  public boolean waitBeforeRetry(long bytesDownloaded) {
    return false;
  }

  @Override
  public void onStarted() {
  }

  @Override
  public boolean isRetryAllowed() {
    return true;
  }
}
