package obtator.ibgconnect;

/**
 * UNSPECIFIED marks the state before any gateway kind is chosen.
 */
public enum BaseGatewayBridge$GatewayType {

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
