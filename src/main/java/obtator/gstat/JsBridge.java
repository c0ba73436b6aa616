/*
 * Links the embedded web app with Java in both directions. The page calls send with a JS object,
 * which the web app's stringify turns into a string for the WebAppReceiver. Java calls
 * sendToWebApp with a JSON string, which the web app's parse turns back into an object for each
 * registered listener's receive function, on the JavaFX thread. Listeners are kept in a
 * copy-on-write set, so the page can register them while a send is iterating.
 */
package obtator.gstat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javafx.application.Platform;

import mivalia.DontObfuscateMethod;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsBridge {

    private static Logger logger = LogManager.getLogger(JsBridge.class);

    private static final String RECEIVE_METHOD = "receive";
    private static final String STRINGIFY_METHOD = "stringify";
    private static final String PARSE_METHOD = "parse";

    private final WebAppReceiver receiver;
    private final JSObject webApp;
    /**
     * A set, so registering the same JS object twice keeps one entry and it receives each message
     * once.
     */
    private final Set<JSObject> listeners;


    JsBridge(WebAppReceiver receiver, JSObject webApp) {

        this.receiver = receiver;
        this.webApp = webApp;
        this.listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Entry point for messages from the webapp.
     */
    @DontObfuscateMethod
    public void send(JSObject msg) {
        // Serialization is done by calling stringify on the web app object itself, so the format
        // is whatever the page defines.
        String msg_str = String.valueOf(webApp.call(STRINGIFY_METHOD, msg));

        if (msg_str == null) {
            logger.error("GstatWebAppJSBridge: received NULL from WebApp");
            return;
        }

        logger.info("GstatWebAppJSBridge: receivedFromWebApp: " + msg_str);
        receiver.receive(msg_str);
    }

    /**
     * Entry point for messages TO the webapp.
     */

    public void sendToWebApp(String msg) {
        logger.info("GstatWebAppJSBridge: sendToWebApp: " + msg);
        logger.info("GstatWebAppJSBridge: Num listeners from WebApp: " + listeners.size());

        // Each listener gets its own runLater task that parses the message again. JSObject calls
        // must run on the JavaFX application thread, and catching per task keeps one failing
        // listener from blocking the others.
        for (JSObject listener : listeners) {
            Platform.runLater(() -> {
                try {
                    Object parsed_msg = webApp.call(PARSE_METHOD, msg);
                    logger.info("\t listener.RECEIVE: " + parsed_msg + "type: " + parsed_msg.getClass().getName());
                    listener.call(RECEIVE_METHOD, parsed_msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @DontObfuscateMethod
    public void addListener(JSObject jsObject) {
        listeners.add(jsObject);
        logger.info("GstatWebAppJSBridge: addListener: " + jsObject);
    }

    @DontObfuscateMethod
    public void removeListener(JSObject jsObject) {
        listeners.remove(jsObject);
        logger.info("GstatWebAppJSBridge: removeLisetner: " + jsObject);
    }

    @DontObfuscateMethod
    public void clearListeners() {
        listeners.clear();
        logger.info("GstatWebAppJSBridge: clear listenrs");
    }
}
