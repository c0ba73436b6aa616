/*
 * Checks that a language downloaded as locales.jar can be chosen, changes the message texts and is
 * saved to Jts.ini. A bash script builds the jar under www/locales in a temporary folder, and a
 * StandInServer serves that folder over HTTP. Jts.ini and the Locale logon setting point at that
 * server, then LocaleManager downloads, saves and applies German. The finally block puts back US
 * English, the class loader, the message texts and the two system properties.
 */
package obtator.feature.configure.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import obtator.ji18n.Messages;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import standin.StandInServer;

/** locales.jar from the download stand-in offers German; choosing it changes the texts and is saved in Jts.ini. */
class LanguageSwitchTest {

    @Test
    void downloadedLanguageIsAppliedAndSaved() throws Exception {
        File dir = Files.createTempDirectory("locales").toFile();
        // The script's exit code must be 0. inheritIO sends its output to the test's console.
        Process build = new ProcessBuilder("bash", "stubs/locales/build.sh", new File(dir, "www/locales").getPath())
                .inheritIO().start();
        assertEquals(0, build.waitFor(), "locales.jar built");
        int port;
        // Port 0 makes the system pick a free port. The socket is closed right away, so the server
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("http.port", String.valueOf(port));
        StandInServer server = new StandInServer(config, dir);
        server.start();
        // Saves the global state the test changes, so the finally block can restore it.
        String installDir = System.getProperty("installDir");
        String configDir = System.getProperty("jtsConfigDir");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            System.setProperty("installDir", new File(dir, "install").getPath());
            System.setProperty("jtsConfigDir", dir.getPath());
            // UpdateUrl is the only entry in this Jts.ini. It points at the local server.
            try (Writer ini = new FileWriter(new File(dir, "Jts.ini"))) {
                ini.write("[Communication]\nUpdateUrl=http://127.0.0.1:" + port + "\n");
            }
            LogonSettings.getSettings().setProperty("Locale", "http://127.0.0.1:" + port + "/locales");

            // Expected to download the jar into install/jars under the installDir set above, then
            // offer "de" among the supported locales.
            LocaleManager.loadLocales();
            assertTrue(new File(dir, "install/jars/locales.jar").isFile(), "downloaded");
            assertNotNull(LocaleManager.findSupportedLocale("de"), Arrays.toString(LocaleManager.getSupportedLocales()));
            assertNotNull(LocaleManager.getCountryFlag("DE"));

            // The locale is saved and applied first. Then the context class loader is wrapped so
            // that Messages.load can find the German texts in the downloaded jar. Loading before
            // the wrap would keep the old texts.
            LocaleManager.saveLocale(Locale.GERMAN);
            LocaleManager.applyLocale(Locale.GERMAN);
            Thread.currentThread().setContextClassLoader(LocaleManager.wrapClassLoader(loader));
            Messages.load();
            assertEquals("Anmelden", Messages.get("Login"));
            assertEquals("Deutsch", Translations.translate(Locale.GERMAN, "de"));
            assertEquals("de", LocaleManager.getIniLocale(), "saved in " + JtsSettings.getIniPath());
        } finally {
            // US English and the original loader come back before Messages.load. Loading in this
            // order leaves later tests with English texts.
            LocaleManager.applyLocale(Locale.US);
            Thread.currentThread().setContextClassLoader(loader);
            Messages.load();
            restore("installDir", installDir);
            restore("jtsConfigDir", configDir);
            server.stop();
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
