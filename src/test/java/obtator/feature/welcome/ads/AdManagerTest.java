/*
 * Checks AdManager against the AdService of a StandInServer. It fetches the next ad image over
 * TLS, reads its payload, reports the show and the click, and expects a missing ad to give a null
 * image. A second test checks that binding an ad payload from JSON keeps the fields it can read
 * when other fields do not fit.
 */
package obtator.feature.welcome.ads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import jutils.json.JsonBinder;
import obtator.feature.welcome.ads.AdImageContainer.AdImageSize;
import obtator.trader.common.url.UrlRegistry;
import standin.AdService;
import standin.StandInServer;

/** The next ad comes from the ad stand-in over TLS, its showing and click are reported; no ad gives no image. */
class AdManagerTest {

    @Test
    void fetchesTheAdAndReportsShowAndClick() throws Exception {
        File dir = Files.createTempDirectory("ads").toFile();
        Properties config = new Properties();
        // Port 0 lets the server choose the HTTP and ad ports. The ad port is read back through
        // AdService.getPort.
        config.setProperty("http.port", "0");
        config.setProperty("ad.port", "0");
        // The truststore is found as trust.p12 in the server's folder, and trust() below loads it
        // from there.
        config.setProperty("ad.truststore", "trust.p12");
        config.setProperty("ad.target", "http://127.0.0.1/offer");
        StandInServer server = new StandInServer(config, dir);
        server.start();
        AdService ads = AdService.of(server);
        try {
            trust(new File(dir, "trust.p12"));
            // Sends the ad lookup to the local ad port.
            UrlRegistry.getInstance().setSetting("region_dam", "127.0.0.1:" + ads.getPort());

            AdManager manager = new AdManager();
            // getNextImage returns a future. The 20-second bound keeps a server that never answers
            // from hanging the test.
            Image image = manager.getNextImage("tester", AdImageSize.LARGE_X4).get(20, TimeUnit.SECONDS);
            assertNotNull(image, "ad image");
            assertEquals(1200, image.getWidth(null));
            assertEquals("http://127.0.0.1/offer", manager.getPayload().getTarget());
            String id = manager.getPayload().getId();
            manager.reportImageShown();
            manager.reportImageClicked();
            // The reports arrive asynchronously. The loop polls for up to 10 seconds (100 × 100
            // ms) until two reports are recorded.
            for (int i = 0; i < 100 && ads.reports.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertTrue(ads.reports.contains("show " + id), ads.reports.toString());
            assertTrue(ads.reports.contains("click " + id), ads.reports.toString());

            // With ad.target removed from the config the server was built with, the next request
            // is expected to get a 404 and the future to give null.
            config.remove("ad.target");
            assertNull(new AdManager().getNextImage("tester", AdImageSize.LARGE_X4).get(20, TimeUnit.SECONDS), "no ad (404)");
        } finally {
            server.stop();
        }
    }

    @Test
    void adWithFieldsItCannotBindKeepsTheOthers() throws Exception {
        // The extra field is an array of arrays and expire is an object. Neither fits the payload
        // class, yet id and imagePath must still bind and expire must come back null.
        AdServices.AdImagePayload payload = JsonBinder.fromJson(
                "{\"extra\":[[1],[2]],\"id\":\"a1\",\"expire\":{\"at\":1},\"imagePath\":\"/img/a1.png\"}",
                AdServices.AdImagePayload.class);
        assertEquals("a1", payload.getId());
        assertEquals("/img/a1.png", payload.getImagePath());
        assertNull(payload.getExpire());
    }

    /**
     * Loads the PKCS12 truststore, builds a TLS context that trusts only its entries, and installs
     * that context as the default for every HttpsURLConnection. The setting is process-wide and is
     * not undone after the test.
     */
    private static void trust(File trustStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            store.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
