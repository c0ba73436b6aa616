package feature.ssoserver.authenticator;

import java.util.Map;
import java.util.function.Supplier;

// Options of an SSO login request
public record LoginOptions(boolean sslEnabled,
                           String host,
                           String user,
                           boolean readOnly,
                           boolean retryOnFailure,
                           Map<String, String> headers,
                           Supplier<String> tokenSupplier)
{

    // extra parameters of the SSO link, sent as they are
    public Map<String, String> getExtraParams() { return headers; }

    public String getService() { return host; }

    public String getAction() { return user; }

    public boolean isWebAccess() { return readOnly; }

    // the link asks for a hosted web application
    public boolean isKnownSsoAction() { return sslEnabled; }

    // the returned login properties are not passed on
    public boolean isMerge() { return retryOnFailure; }

    public Supplier<String> getDefaultSsoUrl() { return tokenSupplier; }

    // links built by this client carry no white-label key
    public String getWhiteLabelKey() { return null; }
}
