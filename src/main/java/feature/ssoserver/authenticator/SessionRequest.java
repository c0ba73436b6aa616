/*
 * Immutable bundle of login-request inputs whose accessors expose components under their own
 * names, for example getHardwareInfo yields password and getAccountId yields token.
 */
package feature.ssoserver.authenticator;

import obtator.jauthentication.SessionToken;
import obtator.jutils.StringUtils;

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
        // Copies every component but forces retry to false, so isSingleStep on the copy always
        // returns false.
        return new SessionRequest(
            username, password, authMethod, server, region, false, token, timeout, options);
    }

    String getUserName() { return username; }

    // client id of this machine
    String getHardwareInfo() { return password; }

    String getProdUser() { return server; }

    /**
     * Turns an empty or null region into null so callers test only for null; for example "" gives
     * null and "eu" gives "eu".
     */
    String getSimulationRegion() { return StringUtils.isNotEmpty(region) ? region : null; }

    SessionToken getToken() { return authMethod; }

    boolean isSingleStep() { return retry; }

    String getAccountId() { return token; }

    int getTimeout() { return timeout; }

    LoginOptions getOptions() { return options; }
}
