package obtator.ibgconnect;

/**
 * A bridge to a gateway program; GatewayBridgeRegistry holds the one in use.
 */
public interface GatewayBridge {
}
