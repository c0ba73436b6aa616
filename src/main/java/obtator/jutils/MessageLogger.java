/*
 * Minimal logging sink with shared console and Log4j instances. The default methods format their
 * arguments, then pass the resulting string to log.
 */
package obtator.jutils;

import java.text.MessageFormat;

public interface MessageLogger {

  MessageLogger   LOG4J_LOGGER = new Log4jMessageLogger();
  MessageLogger   CONSOLE_LOGGER = new ConsoleMessageLogger();
  MessageLogger   LOG4J_ALT_LOGGER = new Log4jDebugMessageLogger();

  void log(String message);

  default void logFormatted(String format, Object... args) {

    log(String.format(format, args));
  }

  /**
   * Expects MessageFormat placeholders such as {0}, unlike the printf-style %s of logFormatted.
   */
  default void logMessageFormat( String format, Object... args) {

    log(new MessageFormat(format).format(args));
  }

  boolean isEnabled();

}
