/*
 * Holds the gateway mode and type enums used by the bridge implementations; it adds no behaviour
 * of its own to GatewayBridge.
 */
package obtator.ibgconnect;

/**
 * Base of the gateway bridges, with the gateway kinds and modes.
 */
public abstract class BaseGatewayBridge implements GatewayBridge {

    /**
     * Has a single constant, so every mode value is NORMAL.
     */
    public enum GatewayMode {

        NORMAL;
    }

    /**
     * UNSPECIFIED marks the state before any gateway kind is chosen.
     */
    public enum GatewayType {

    	/**
    	 * Gateway is not selected
    	 */
    	UNSPECIFIED,
    	/**
    	 * CTCI or API gateway
    	 */
    	CTCI_OR_IBAPI,
    	/**
    	 * iServer based gateway
    	 */
    	ISERVER
    }
}
