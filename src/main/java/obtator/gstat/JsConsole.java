/*
 * Receives the web app's console calls and writes them to the log with a fixed prefix: log, info
 * and debug at info level, and warning and error at error level.
 */
package obtator.gstat;

import mivalia.DontObfuscateMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("UnusedDeclaration")
public class JsConsole {

    private static Logger logger = LogManager.getLogger(JsConsole.class);

    @DontObfuscateMethod
    public void log(String text) {
        logger.info("GstatMessageWebAppJSConsole:" + text);
    }

    @DontObfuscateMethod
    public void info(String text) {
        logger.info("GstatMessageWebAppJSConsole:" + text);
    }

    @DontObfuscateMethod
    public void debug(String text) {
        logger.info("GstatMessageWebAppJSConsole:" + text);
    }

    @DontObfuscateMethod
    public void warning(String text) {
        logger.error("GstatMessageWebAppJSConsole:" + text);
    }

    @DontObfuscateMethod
    public void error(String text) {
        logger.error("GstatMessageWebAppJSConsole:" + text);
    }
}
