/*
 * Holds process-wide static state: a public gateway bridge reference, which callers assign
 * directly and test with two opposite null checks, and an array of gateway arguments that is
 * stored and returned as given.
 */
package obtator.ibgconnect;

import obtator.jutils.StringUtils;

public class GatewayBridgeRegistry {

    public static GatewayBridge bridge=null;
    
    private static StringUtils[] gatewayArgs;

    public static boolean isBridgeSet() {
        return bridge!=null;
    }

    public static boolean isBridgeUnset() {
        return bridge == null;
    }

    protected GatewayBridgeRegistry() {
       super();
    }

	/**
	 * @param args the gateway args to set
	 */
	public static void setGatewayArgs(StringUtils[] args) {
		GatewayBridgeRegistry.gatewayArgs = args;
	}

	/**
	 * @return the gateway args
	 */
	public static StringUtils[] getGatewayArgs() {
		return gatewayArgs;
	}
}
