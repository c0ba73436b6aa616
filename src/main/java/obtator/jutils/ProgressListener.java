package obtator.jutils;

/**
 * Defines way to notify about progress of something instance can take some time
 */
public interface ProgressListener {

  /**
   * Shared listener that ignores every call and never reports cancellation; usable wherever a
   * listener is required.
   */
  ProgressListener NO_OP = new NoOpProgressListener();

  @SuppressWarnings("UnusedParameters")
  void onStarted();

  /**
   * Notify worker about progress of your work
   * @param partDone - amount done so far
   * @param partToDo - total amount
   */
  void onProgress(long partDone, long partToDo);

  /**
   * Percent complete.
   * @param percent calculated
   */
  void setPercent(int percent);

  void onMessage(String message);

  /**
   * AbstractProgressReporter stores and shows only the message.
   */
  void onError(Exception e, String message);

  /**
   * called when the operation is cancelled
   */
  void onCancel();

  /**
   *  @return true if operation is canceled by user
   */
  boolean isCancelled();

}
