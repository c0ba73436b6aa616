/*
 * Implements AuthCallback by forwarding each event to the AuthenticationHandler it was built with,
 * and keeps no other state. Messages go out through sendXyzMessage. Status, errors and completion
 * go to the handler's transport, and cancel clears the host's state. Retry restarts token
 * authentication with this same responder as its callback.
 */
package obtator.jauthentication;

/**
 * Sends the replies of the auth messages through the handler and reports their outcomes to the
 * connection's listener. A null reply means there is nothing to send.
 */
class DefaultResponder implements AuthCallback
{
    private final AuthenticationHandler handler;

    DefaultResponder(AuthenticationHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onMessage(int connectionId, AuthMessage requestMessage)
    {
        if (requestMessage != null) {
            handler.sendXyzMessage(connectionId, requestMessage);
        }
    }

    /**
     * The user closed a second-factor prompt: the login is given up.
     */
    @Override
    public void onCancel()
    {
        AuthenticationHandler.LOGGER.info("Authentication cancelled by the user");
        // Clearing through the host is the only effect; the transport is not told here.
        handler.host.clearState();
    }

    /**
     * The server asks for an SSL connection.
     */
    @Override
    public void onStatus(int connectionId)
    {
        // The host's callback is fetched at call time rather than kept by this responder.
        handler.getTransport().onInterval(connectionId, handler.host.getCallback());
    }

    @Override
    public void onError(int errorId, String errorMessage)
    {
        handler.getTransport().reportError(errorId, errorMessage);
    }

    /**
     * A new challenge is wanted: the second-factor message starts again.
     */
    @Override
    public void onRetry(int tokenTypeId)
    {
        try {
            // Passing this responder makes the restarted exchange report back through these same
            // methods.
            handler.protocol.startTokenAuthentication(tokenTypeId, this, handler.host.getCallback(), handler.getTransport());
        } catch (Exception e) {
            // Any exception from the restart becomes a failure report for the same token type
            // instead of propagating out of onRetry.
            handler.reportFailure(tokenTypeId, "Failed to restart token authentication", e);
        }
    }

    /**
     * The password was refused.
     */
    @Override
    public void onComplete(int tokenTypeId)
    {
        // Only the transport is told, with the token type as the argument; unlike onCancel, the
        // host's state is not cleared.
        handler.getTransport().abort(tokenTypeId);
    }
}
