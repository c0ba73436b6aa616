package obtator.iserver;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * Holds one process-wide ServerBridge and an optional bridge name.
 */
public class ServerBridgeFactory {
    static final Logger LOG=LogManager.getLogger(ServerBridgeFactory.class);

	private static ServerBridge bridge = null;
	
    private static String bridgeName = null;

	
    /**
     * Registers a singleton instance of the <code>{@link ServerBridge}</code> type
     * for the application duration.
     * 
     * @param b
     *            instance of server implementation class
     */
    public static void setBridge(ServerBridge b) {
        // Passing null makes the next getBridge call resolve a bridge again.
        bridge = b;
    }

    /**
     * @return singleton instance of the client server interface.
     */
    public static ServerBridge getBridge() {
        if (bridge==null) {
            try {
                // The server implementation is loaded by name only in server mode with the server
                // available. Any failure to load or cast it leaves bridge null, so the default
                // bridge is used and getBridge never returns null.
                bridge = (StringUtils.isServerMode()) 
                		&& (StringUtils.isServerAvailable())
                		? (ServerBridge) Class.forName("server.ServerBridgeImpl").newInstance()
                		: null;
            } catch (Exception e) {
            	// fall back to the default bridge below
            }
            if (bridge==null) 
                bridge = new DefaultServerBridge();
        }
        return bridge;
    }

    /**
     * Set the client server bridge name.
     * 
     * @param myBridgeName
     *            name to set
     */
    public static void setBridgeName(String myBridgeName) {
        bridgeName = myBridgeName;
    }

    /**
     * @return the client server bridge name.
     */
    public static String getBridgeName() {
        return bridgeName;
    }
}
