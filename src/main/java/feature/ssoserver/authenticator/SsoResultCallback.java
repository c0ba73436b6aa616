/*
 * Wraps a link listener so that each request is counted on the authenticator's shared pendingCount
 * from construction until either callback returns. Both callbacks forward to the wrapped listener
 * and then, even if it throws, decrement the count and hand the new value to shutdownWhenIdle.
 */
package feature.ssoserver.authenticator;

import java.util.Properties;

import feature.ssoserver.SsoLinkListener;

/**
 * Counts a request as pending until its result reaches the listener, so a graceful shutdown of
 * the authenticator waits for it.
 */
class SsoResultCallback implements SsoLinkListener {
    private final SsoAuthenticator authenticator;
    private final SsoLinkListener listener;

    SsoResultCallback(SsoAuthenticator authenticator, SsoLinkListener listener) {
        this.authenticator = authenticator;
        this.listener = listener;
        // Counting at construction also covers the wait before any result arrives.
        authenticator.pendingCount.incrementAndGet();
    }

    @Override
    public void browseResolvedUrl(Properties loginCreds, String resolvedUrl) {
        try {
            listener.browseResolvedUrl(loginCreds, resolvedUrl);
        } finally {
            done();
        }
    }

    @Override
    public void onOpenFailed(String url) {
        try {
            listener.onOpenFailed(url);
        } finally {
            done();
        }
    }

    private void done() {
        authenticator.shutdownWhenIdle(authenticator.pendingCount.decrementAndGet());
    }
}
