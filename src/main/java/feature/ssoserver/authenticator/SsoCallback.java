package feature.ssoserver.authenticator;

/**
 * Callbacks to the SSO subclass for no connection, for start, and for errors.
 */
public interface SsoCallback {
    void onUnavailable();

    void onStarted();

    void onError(final String error);
}
