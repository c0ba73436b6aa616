package obtator.ibgconnect;

/**
 * Has a single constant, so every mode value is NORMAL.
 */
public enum BaseGatewayBridge$GatewayMode {

    NORMAL;
}
