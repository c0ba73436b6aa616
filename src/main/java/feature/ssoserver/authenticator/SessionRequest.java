package feature.ssoserver.authenticator;

import obtator.jauthentication.SessionToken;

// Parameters used to construct a login request
record SessionRequest(String username,
                      String password,
                      SessionToken authMethod,
                      String server,
                      String region,
                      boolean retry,
                      String token,
                      int timeout,
                      LoginOptions options)
{
    // Returns a copy with retry disabled
    SessionRequest withoutRetry()
    {
        // Only retry changes; every other component is passed on as the same reference, so the
        // options and its headers map are shared.
        return new SessionRequest(
            username, password, authMethod, server, region, false, token, timeout, options);
    }
}
