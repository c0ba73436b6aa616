/*
 * Stores the latest progress message and percent and hands each to the subclass's showMessage and
 * showPercent hooks. onError and onCancel both route through onMessage and drop the exception, so
 * the stored message always matches the last one shown.
 */
package obtator.jutils;

public abstract class AbstractProgressReporter implements ProgressListener {

  private String  message;
  /**
   * Stays -1 until setPercent is first called.
   */
  private int     percent = -1;

  @Override
  @SuppressWarnings("EmptyMethod")
  public void onStarted() {
  }

  @Override
  @SuppressWarnings("EmptyMethod")
  public void onProgress(long partDone, long partToDo) {
  }

  public boolean hasMessage() {
    return StringUtils.isNotEmpty(message);
  }

  public boolean isComplete() {
    return percent == 1;
  }

  /**
   * True for any percent other than 0 and 1, including the initial -1.
   */
  public boolean hasFailed() {
    return percent != 0 && !isComplete();
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  protected abstract void showMessage(String message);

  protected abstract void showPercent(int percent);

  @Override
  public final void onError(Exception e, String message) {
    onMessage(message);
  }

  @Override
  public final void onMessage(String message) {
    this.message = message;
    showMessage(message);
  }

  @Override
  public final void onCancel() {
    onMessage( "Cancelled by user" );
  }

  @Override
  public void setPercent(int percent) {
    this.percent = percent;
    showPercent(percent);
  }
}
