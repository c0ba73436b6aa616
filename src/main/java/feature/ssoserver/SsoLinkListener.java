package feature.ssoserver;

import java.util.Properties;

/**
 * Callbacks through which SSO link handling reports either a resolved URL to open or a failure
 * message.
 */
public interface SsoLinkListener {

    void browseResolvedUrl(Properties loginCreds, String resolvedUrl);

    void onOpenFailed(String url);

}
