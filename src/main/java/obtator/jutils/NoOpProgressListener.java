/*
 * Progress listener that ignores every callback and never reports cancellation. It backs
 * ProgressListener.NO_OP, so code that needs a listener can be handed one that does nothing.
 */
package obtator.jutils;

class NoOpProgressListener implements ProgressListener {

  @Override
  public void onCancel() {
  }

  @Override
  public void onProgress(long partDone, long partToDo) {
  }

  @Override
  public void onMessage(String message) {
  }

  @Override
  public void onError(Exception e, String message) {
  }

  @Override
  @SuppressWarnings("EmptyMethod")
  public void setPercent(int percent) {
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  @SuppressWarnings("EmptyMethod")
  public void onStarted() {
  }
}
