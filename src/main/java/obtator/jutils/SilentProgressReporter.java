/*
 * Progress reporter that keeps the base class's state but displays nothing.
 */
package obtator.jutils;

final class SilentProgressReporter extends AbstractProgressReporter {

  @Override
  public void showMessage(String message) {
  }

  @Override
  protected void showPercent(int percent) {
  }
}
