/*
 * Retries a stalled download with growing pauses until nothing new arrives within the timeout (60
 * s by default). waitBeforeRetry compares the byte count with the previous call: new progress
 * resets the delay and the timer and allows an immediate retry, while no progress sleeps and
 * lengthens the next pause. onStarted must run first, and again after reset, because a zero start
 * time makes the elapsed time huge.
 */
package obtator.jutils;

public class BackoffRetryStrategy implements RetryStrategy {

  private static final int     DEFAULT_TIMEOUT_MS = 60 * 1000;
  private static final int     INITIAL_DELAY_MS = 100;
  private static final int     DELAY_STEP_MS = 100;

  private final long timeoutMs;

  private long startTime;
  private long lastValue;
  private long currentDelay = INITIAL_DELAY_MS;
  private boolean retryAllowed = true;

  public BackoffRetryStrategy() {
    this(DEFAULT_TIMEOUT_MS);
  }

  public BackoffRetryStrategy(long timeoutMs) {
    this.timeoutMs = timeoutMs;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public long getLastDelay() {
    return lastValue;
  }

  @Override
  public boolean isRetryAllowed() {
    return retryAllowed;
  }

  @Override
  public void onStarted() {
    if (startTime == 0) {
      startTime = System.currentTimeMillis();
    }
  }

  @Override
  public boolean waitBeforeRetry(long downloaded) {
    retryAllowed = false;
    if (lastValue != downloaded) {
      lastValue = downloaded;
      currentDelay = INITIAL_DELAY_MS;
      startTime = System.currentTimeMillis();
      return true;
    }

    // With no progress the pauses run 100, 200, 300 ms and so on, until more than timeoutMs has
    // passed since the start or the last progress.
    long elapsed = System.currentTimeMillis() - startTime;
    if (elapsed <= timeoutMs) {
      try {
        Thread.sleep(currentDelay);
      } catch (InterruptedException e) {
        // an interrupted wait still counts as a retry step
      }
      currentDelay += DELAY_STEP_MS;
      return true;
    }

    LOGGER.info( "  unable download anything in last {} ms - no more attempts", timeoutMs);
    return false;
  }

  /** Resets the start time and allows retries again */
  public void reset() {
    retryAllowed = true;
    startTime = 0L;
  }
}
