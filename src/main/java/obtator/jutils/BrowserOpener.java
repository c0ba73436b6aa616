/*
 * Tries a configured browser command first, then falls back to java.awt.Desktop when allowed.
 * Every failure reaches the caller as an IOException.
 */
package obtator.jutils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.LogonSettings;

/**
 * Opens a URL in the browser named by the session's browser setting for this OS, else in the
 * desktop default browser.
 */
public class BrowserOpener {
    private static final Logger LOG = LogManager.getLogger(BrowserOpener.class);

    private BrowserOpener() {
    }

    /**
     * @param fallback when the configured browser cannot be started, use the desktop default
     */
    public static void open(String url, boolean fallback) throws IOException {
        String browser = LogonSettings.getSettings().getBrowser();
        if (StringUtils.isNotBlank(browser)) {
            try {
                LOG.info("Opening {} with {}", url, browser);
                // The trimmed setting is the program itself and the URL is its only argument. No
                // shell splits the command, and start returns without waiting for the browser.
                new ProcessBuilder(browser.trim(), url).start();
                return;
            } catch (IOException e) {
                // With fallback false, a failed start is rethrown and Desktop is never tried. A
                // blank setting goes straight to Desktop either way.
                if (!fallback) {
                    throw e;
                }
                LOG.warn("Cannot start browser {}: {}", browser, e.toString());
            }
        }
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser available to open " + url);
        }
        try {
            LOG.info("Opening {} in the default browser", url);
            Desktop.getDesktop().browse(new URI(url));
        } catch (URISyntaxException e) {
            // A malformed URL comes out as an IOException, the method's only checked exception
            // type.
            throw new IOException(e);
        }
    }
}
