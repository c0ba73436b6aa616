package obtator.iserver;

import mivalia.DontObfuscateMethod;

/**
 * Client id provider.
 */
public interface ClientIdProvider {

    /**
     * Shared instance whose clientId always returns ServerInstance.DEFAULT.
     */
    static final ClientIdProvider DEFAULT_PROVIDER = new DefaultClientIdProvider();
    
	/**
	 * Provide client id.
	 * 
	 * @return client id server instance
	 */
	@DontObfuscateMethod
	public ServerInstance clientId();
}
