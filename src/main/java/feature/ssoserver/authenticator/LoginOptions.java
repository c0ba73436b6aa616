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
}
