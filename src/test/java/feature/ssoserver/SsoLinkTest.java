package feature.ssoserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import obtator.jconnection.LoginRig;
import obtator.trader.common.url.UrlRegistry;
import standin.StandInServer;

/** An sso:// link is signed in by the SSO stand-in (challenge, then token) and its URL opened; an ERROR reply fails it. */
class SsoLinkTest {
    private static final String LINK = "sso://action=ACCOUNT_MANAGEMENT&service=AM.LOGIN";

    @Test
    void challengeRoundGivesTheUrlAndAnErrorReplyFails() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            // the welcome screen asks for an ad: keep it on this machine
            UrlRegistry.getInstance().setSetting("region_dam", "127.0.0.1:" + rig.config.getProperty("http.port"));
            rig.logIn(LoginRig.PASSWORD, false);
            assertTrue(LoginRig.awaitLoggedIn(20_000), "log-in");

            // Point sso_server at the /sso path of the same rig the log-in went through.
            UrlRegistry.getInstance().setSetting("sso_server", "http://127.0.0.1:" + rig.config.getProperty("http.port") + "/sso");
            String url = open(LINK).get(30, TimeUnit.SECONDS);
            assertTrue(url.startsWith("http://127.0.0.1:"), url);
            HttpURLConnection portal = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, portal.getResponseCode(), "the portal knows the signed-in session");
            assertTrue(new String(portal.getInputStream().readAllBytes()).contains(LoginRig.USER));

            // an SSO server that never saw this log-in answers ERROR
            File dir = Files.createTempDirectory("sso-other").toFile();
            Properties config = new Properties();
            int port;
            // Binding port 0 and closing the socket at once yields a currently free port for the
            // second server.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            config.setProperty("http.port", String.valueOf(port));
            StandInServer other = new StandInServer(config, dir);
            other.start();
            try {
                UrlRegistry.getInstance().setSetting("sso_server", "http://127.0.0.1:" + port + "/sso");
                // handle turns the outcome into the failure message, or null on success, so the
                // asserts below fail if the link resolved unexpectedly.
                String failure = open(LINK).handle((u, e) -> e == null ? null : e.getMessage()).get(30, TimeUnit.SECONDS);
                assertNotNull(failure);
                assertTrue(failure.contains("NO_SESSION"), failure);
            } finally {
                other.stop();
            }
        }
    }

    /** The URL the link resolves to; fails with the reason given. */
    private static CompletableFuture<String> open(String link) {
        CompletableFuture<String> result = new CompletableFuture<>();
        // Whichever listener method runs first completes the future, and a later call has no
        // effect. If neither method runs, the caller's get times out after 30 s.
        PreLogonSsoAuthenticator.handleSsoUrl(link, new SsoLinkListener() {
            @Override
            public void browseResolvedUrl(Properties loginCreds, String resolvedUrl) {
                result.complete(resolvedUrl);
            }

            @Override
            public void onOpenFailed(String reason) {
                result.completeExceptionally(new IllegalStateException(reason));
            }
        });
        return result;
    }
}
