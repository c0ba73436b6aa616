/*
 * Receives each message string the bridge takes from the web app and only logs it at warn level,
 * taking no further action.
 */
package obtator.gstat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Processes messages received from the WebApp.
 */
public class NativeProcessor implements WebAppReceiver {

    private final static Logger logger = LogManager.getLogger(NativeProcessor.class);

    NativeProcessor() {
    }

    @Override
    public void receive(String msg) {

        logger.warn("GstatWebAppNativeProcessor: receiveFromWebapp: {}", msg);
    }
}
