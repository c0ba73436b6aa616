/*
 * Always-enabled logger that forwards each message at info level to the Log4j logger named after
 * MessageLogger.
 */
package obtator.jutils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Log4jDebugMessageLogger implements MessageLogger {
  /**
   * Uses the interface's category, so its output shares a Log4j category with the other
   * Log4j-backed logger.
   */
  private final Logger logger = LogManager.getLogger(MessageLogger.class);

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void log(String message) {
    logger.info(message);
  }
}
