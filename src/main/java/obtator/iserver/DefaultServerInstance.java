package obtator.iserver;

/**
 * Default server instance.
 */
class DefaultServerInstance implements ServerInstance {
	
}
