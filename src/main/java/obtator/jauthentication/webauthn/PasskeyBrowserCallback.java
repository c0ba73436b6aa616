/*
 * Holds the dialog, layered pane, panel and result future so they can be handed over once the
 * embedded browser exists. When the browser is ready, the owning authenticator configures it and
 * then the owner's authentication URL is loaded. If browser creation fails, the future is
 * completed with a failure result and the dialog is disposed instead.
 */
package obtator.jauthentication.webauthn;

import com.teamdev.jxbrowser.browser.Browser;

import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import obtator.feature.webapp.JxBrowserPanel;

/**
 * JxBrowserPanel subclass that captures outer state for WebAuthN authentication.
 */
@SuppressWarnings("serial")
class PasskeyBrowserCallback extends JxBrowserPanel {

    final JDialog dialog;

    final JLayeredPane layeredPane;

    final JPanel panel;

    final CompletableFuture future;

    final PasskeyAuthenticator2 owner;

    PasskeyBrowserCallback(PasskeyAuthenticator2 owner, JDialog dialog, JLayeredPane layeredPane, JPanel panel,
            CompletableFuture future) {
        this.owner = owner;
        this.dialog = dialog;
        this.layeredPane = layeredPane;
        this.panel = panel;
        this.future = future;
    }

    @Override
    protected void onBrowserReady(Browser browser) {
        PasskeyAuthenticator2.LOGGER.debug("Browser ready, setting up authentication");
        // setupBrowser runs before loadUrl, so whatever it installs on the browser is in place
        // before the page starts loading.
        owner.setupBrowser(browser, dialog, layeredPane, panel, future);

        PasskeyAuthenticator2.LOGGER.info("Loading passkey authentication URL: {}", owner.authUrl);
        browser.navigation().loadUrl(owner.authUrl);
    }

    @Override
    protected void onBrowserError(Throwable e) {
        PasskeyAuthenticator2.LOGGER.error("Failed to create browser", e);
        // The future is completed normally with a failure result rather than exceptionally, so the
        // waiting caller receives a PasskeyResult carrying the error message.
        future.complete(PasskeyResult.failure(e.getMessage()));
        dialog.dispose();
    }

}
