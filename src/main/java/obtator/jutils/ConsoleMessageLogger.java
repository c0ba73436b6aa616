/*
 * Writes each logged message as one line to standard output.
 */
package obtator.jutils;

class ConsoleMessageLogger implements MessageLogger {
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void log(String message) {
    System.out.println(message);
  }
}
