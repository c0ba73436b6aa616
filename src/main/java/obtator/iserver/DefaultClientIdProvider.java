/*
 * Fallback provider that always returns the shared default server instance.
 */
package obtator.iserver;

class DefaultClientIdProvider implements ClientIdProvider {

    @Override
    public ServerInstance clientId() {
        return ServerInstance.DEFAULT;
    }
}
