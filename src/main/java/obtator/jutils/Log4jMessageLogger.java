/*
 * Always-enabled logger that sends each message at info level to the Log4j logger named after
 * MessageLogger.
 */
package obtator.jutils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Log4jMessageLogger implements MessageLogger {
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
