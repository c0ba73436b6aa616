/*
 * Runs a WebAuthn passkey assertion for a JSON request and returns the outcome as a future of
 * PasskeyResult. authenticate first checks the request shape, then rewrites the transports of each
 * allowCredentials entry. On Windows, with native passkeys enabled and a resolvable window handle,
 * it hands the request, rpId and an https origin to PasskeyAuthenticator. Otherwise it opens a
 * modal dialog whose browser loads the auth page at that origin. In that path the dialog, its
 * listeners and the browser callbacks share one future, and completing the future disposes the
 * dialog.
 */
package obtator.jauthentication.webauthn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.ConsoleMessageLevel;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.ResourceType;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jutils.ObjectMapperHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.modern.ModernFonts;
import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

public class PasskeyAuthenticator2 {

    static final Logger LOGGER = LogManager.getLogger(PasskeyAuthenticator2.class);
    private static final ObjectMapper OBJECT_MAPPER = ObjectMapperHolder.INSTANCE.get();

    private static final int DIALOG_WIDTH = 450;
    private static final int DIALOG_HEIGHT = 630;
    /**
     * Anchored pattern over the base64url alphabet with no '=' padding, so "ab_-9Z" passes while
     * "ab+/" or "ab==" fail.
     */
    private static final String BASE64URL_PATTERN = "^[A-Za-z0-9_-]+$";
    private static final String WINDOW_OBJECT = "window";
    /**
     * Name of the window property on the main frame where the PasskeyCallback bridge is installed
     * before page scripts run.
     */
    private static final String BRIDGE_PROPERTY = "__passkeyBridge";
    private static final String AUTH_PATH = "/auth/dtws/webauthn";
    private static final String WWW_PREFIX = "www.";

    private final String requestJson;
    final String authUrl;

    private PasskeyAuthenticator2(String requestJson, String authUrl) {
        this.requestJson = requestJson;
        this.authUrl = authUrl;
    }

    /**
     * Gates are checked in order (settings switch, operating system, library presence), and only
     * the library check logs, since it is the one that signals an unexpected fallback.
     */
    private static boolean isNativePasskeyAvailable() {
        if (JtsSettings.isNativePasskeyDisabled()) {
            return false;
        }
        if (!StringUtils.isWindows()) {
            return false;
        }

        if (!PasskeyAuthenticator.isAvailable()) {
            LOGGER.warn("Native passkey library not available, falling back to JxBrowser");
            return false;
        }

        return true;
    }

    private static String buildOrigin(final String rpId) {
        final String host = rpId.startsWith(WWW_PREFIX) ? rpId : WWW_PREFIX + rpId;
        return "https://" + host;
    }

    /**
     * Validation runs on the caller's raw string, and both paths then receive the
     * transport-augmented JSON. A window handle of 0 means none could be resolved, so it drops to
     * the browser path even when native support is available.
     */
    public static CompletableFuture<PasskeyResult> authenticate(String requestJson, Window fenster) {
        if (!isValidRequest(requestJson)) {
            return CompletableFuture.completedFuture(PasskeyResult.failure("Malformed webauthn message"));
        }
        requestJson = augmentTransports(requestJson);

        if (isNativePasskeyAvailable()) {
            long windowHandle = PasskeyAuthenticator.resolveWindowHandle(fenster);
            if (windowHandle != 0) {
                LOGGER.info("Using native passkey authenticator");
                final String rpId = extractRpId(requestJson);
                final String authOrigin = buildOrigin(rpId);
                return new PasskeyAuthenticator().authenticate(requestJson, rpId, authOrigin, windowHandle);
            }
            LOGGER.warn("No window handle resolved, falling back to JxBrowser");
        }

        LOGGER.info("Using JxBrowser passkey authenticator");
        final String authUrl = buildAuthUrl(requestJson);
        return new PasskeyAuthenticator2(requestJson, authUrl).startAuthentication(fenster);
    }

    private static String buildAuthUrl(final String requestJson) {
        final String rpId = extractRpId(requestJson);
        return buildOrigin(rpId) + AUTH_PATH;
    }

    /**
     * putArray replaces any existing transports field, so each object entry ends up with exactly
     * the TRANSPORT_TYPES list in its order, and non-object entries are left alone. A root that is
     * not a JSON object, or any parse error, returns the input unchanged. A request without
     * allowCredentials is re-serialized without other changes.
     */
    public static String augmentTransports(String requestJson) {
        try {
            final ObjectNode requestNode = (ObjectNode) OBJECT_MAPPER.readTree(requestJson);
            final JsonNode allowCredentials = requestNode.path("publicKey").path("allowCredentials");

            if (allowCredentials.isArray()) {
                allowCredentials.forEach(credential -> {
                    if (credential instanceof ObjectNode credentialObj) {
                        final ArrayNode transports = credentialObj.putArray("transports");
                        WebAuthnConstants.TRANSPORT_TYPES.forEach(t -> transports.add(credentialObj.textNode(t)));
                    }
                });
            }

            return OBJECT_MAPPER.writeValueAsString(requestNode);
        } catch (Exception e) {
            LOGGER.warn("Failed to augment transports, using original message: {}", e.getMessage());
            return requestJson;
        }
    }

    /**
     * Only the presence of challenge, rpId and timeout is checked, not their values, except that
     * the challenge must be non-empty base64url text. Any parse failure is logged and treated as
     * invalid.
     */
    private static boolean isValidRequest(final String requestJson) {
        try {
            final var message = OBJECT_MAPPER.readTree(requestJson);
            final var publicKey = message.get("publicKey");
            if (publicKey == null
                || !publicKey.has("challenge")
                || !publicKey.has("rpId")
                || !publicKey.has("timeout")) {
                return false;
            }
            final String challenge = publicKey.get("challenge").asText();
            return !StringUtils.isEmpty(challenge) && challenge.matches(BASE64URL_PATTERN);
        } catch (Exception e) {
            LOGGER.error("Invalid WebAuthn request format", e);
            return false;
        }
    }

    /**
     * Never returns null: a missing, empty or unparsable rpId falls back to the default host. The
     * log line shows the value before StringUtils.normalize is applied.
     */
    private static String extractRpId(String requestJson) {
        String rpId = null;

        try {
            final var message = OBJECT_MAPPER.readTree(requestJson);
            final var publicKey = message.get("publicKey");

            if (publicKey != null && publicKey.has("rpId")) {
                String extracted = publicKey.get("rpId").asText();
                if (StringUtils.isNotEmpty(extracted)) {
                    rpId = extracted;
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to extract rpId from FIDO message: {}", e.getMessage());
        }

        if (StringUtils.isEmpty(rpId)) {
            rpId = UrlConfig.DEFAULT_HOST.getValue();
        }

        LOGGER.info("Relying Party ID: {}", rpId);
        rpId = StringUtils.normalize(rpId);

        return rpId;
    }

    /**
     * Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
     * disposed, so the returned future is normally already complete. A failure while building the
     * dialog completes it exceptionally rather than with a failure result.
     */
    private CompletableFuture<PasskeyResult> startAuthentication(final Window fenster) {

        if (StringUtils.isEmpty(requestJson)) {
            return CompletableFuture.completedFuture(
                    PasskeyResult.failure(StringUtils.EMPTY));
        }

        final CompletableFuture<PasskeyResult> future = new CompletableFuture<>();

        try {
            final JDialog dialog = createDialog(fenster, future);
            setupDialogContent(dialog, future);
            dialog.setVisible(true);

        } catch (Exception e) {
            LOGGER.error("Failed to initialize passkey dialog: {}", e.getMessage());
            future.completeExceptionally(e);
        }

        return future;
    }

    private JDialog createDialog(final Window fenster, final CompletableFuture<PasskeyResult> future) {
        final JDialog dialog = new JDialog(fenster, MessageTags.PASSKEY_DIALOG_TITLE.getText());
        dialog.setModal(true);
        dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        dialog.setLocationRelativeTo(fenster);
        // The window close button does nothing by itself, so closing goes only through
        // CancelOnCloseListener, which holds the same future.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CancelOnCloseListener(this, future, dialog));
        // Registered here so every way of completing the future, whether result, failure or
        // exception, disposes the dialog. invokeLater keeps disposal on the event thread even when
        // completion comes from a browser callback such as injectScript.
        future.whenComplete((result, ex) -> SwingUtilities.invokeLater(dialog::dispose));

        // With native decorations the basic root pane UI is restored. Otherwise DialogLocationSync
        // gets a shared, initially empty runnable holder that it can fill while tracking the
        // dialog's position.
        if (StringUtils.useNativeWindowDecorations()) {
            dialog.setUndecorated(false);
            dialog.getRootPane().setUI(new javax.swing.plaf.basic.BasicRootPaneUI());
        } else {
            final var relocationHandler = new AtomicReference<Runnable>();
            dialog.addComponentListener(new DialogLocationSync(this, relocationHandler, dialog));
        }

        return dialog;
    }

    /**
     * The layered pane has a null layout, so both panels need explicit bounds. The loading panel
     * sits on PALETTE_LAYER, above the browser on DEFAULT_LAYER, and hides it until the main frame
     * finishes loading. PaneResizeAdapter receives the container and both panels for later
     * resizes.
     */
    private void setupDialogContent(final JDialog dialog, final CompletableFuture<PasskeyResult> future) {

        final var container = new JLayeredPane();
        container.setLayout(null);

        final var loadingPanel = createLoadingPanel();
        final var browserPanel = new PasskeyBrowserCallback(this, dialog, container, loadingPanel, future);

        dialog.addComponentListener(new PaneResizeAdapter(this, container, browserPanel, loadingPanel));

        browserPanel.setBounds(0, 0, DIALOG_WIDTH, DIALOG_HEIGHT);
        container.add(browserPanel, JLayeredPane.DEFAULT_LAYER);

        loadingPanel.setBounds(0, 0, DIALOG_WIDTH, DIALOG_HEIGHT);
        container.add(loadingPanel, JLayeredPane.PALETTE_LAYER);

        dialog.add(container, BorderLayout.CENTER);
    }

    private JPanel createLoadingPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);

        final JLabel label = new JLabel(MessageTags.LOADING.getText(), SwingConstants.CENTER);
        label.setFont(new Font(ModernFonts.getFontFamily(), Font.PLAIN, ModernFonts.getFontSize()));
        panel.add(label, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Takes the browser together with the same dialog, container, loading panel and future built
     * in setupDialogContent. Request filtering is installed first, then console error logging,
     * bridge injection and the load handler.
     */
    final void setupBrowser(final Browser browser, final JDialog dialog,
                              final JLayeredPane container, final JPanel loadingPanel,
                              final CompletableFuture<PasskeyResult> future) {

        setupNetworkInterception(browser);

        browser.on(ConsoleMessageReceived.class, event -> {
            final var msg = event.consoleMessage();
            if (msg.level() == ConsoleMessageLevel.LEVEL_ERROR) {
                LOGGER.error("[Browser][ERROR] {}", msg.message());
            }
        });

        browser.set(InjectJsCallback.class, params -> {
            // Only the main frame gets the bridge. If the window object cannot be obtained,
            // loading still proceeds, just without the bridge.
            if (params.frame().isMain()) {
                final JsObject windowObj = params.frame().executeJavaScript(WINDOW_OBJECT);
                if (windowObj != null) {
                    windowObj.putProperty(BRIDGE_PROPERTY, new PasskeyCallback(dialog, future));
                    LOGGER.debug("JavaScript bridge injected");
                }
            }
            return InjectJsCallback.Response.proceed();
        });

        browser.navigation().on(FrameLoadFinished.class, event -> {

            // Sub-frame loads are ignored. Their requests are also cancelled by
            // setupNetworkInterception.
            if (!event.frame().isMain()) return;

            LOGGER.debug("Main frame loaded, removing loading panel and injecting WebAuthn script");

            // Panel removal is posted to the event thread because this handler runs on a browser
            // thread. After removal, the browser on the lower layer becomes visible.
            SwingUtilities.invokeLater(() -> {
                container.remove(loadingPanel);
                container.revalidate();
                container.repaint();
            });

            // Runs on every main-frame load finish, so a reload or navigation of the main frame
            // executes the request script again.
            injectScript(event.frame(), dialog, future);
        });
    }

    /**
     * A closed browser completes the future with "Browser closed", and the whenComplete hook from
     * createDialog then disposes the dialog. A script execution error completes it with the
     * exception message.
     */
    private void injectScript(Frame frame, JDialog dialog, CompletableFuture<PasskeyResult> future) {
        if (frame.browser().isClosed()) {
            LOGGER.warn("Browser closed before script injection");
            future.complete(PasskeyResult.failure("Browser closed"));
            return;
        }

        try {
            frame.executeJavaScript(WebAuthnScript.buildScript(requestJson));
            LOGGER.debug("WebAuthn script injected successfully");
        } catch (Exception e) {
            LOGGER.error("Failed to inject WebAuthn script", e);
            future.complete(PasskeyResult.failure(e.getMessage()));
            SwingUtilities.invokeLater(dialog::dispose);
        }
    }

    private void setupNetworkInterception(final Browser browser) {
        // Only main-frame requests are let through; everything else is cancelled
        browser.engine().network().set(BeforeUrlRequestCallback.class, params -> {
            try {
                final var type = params.urlRequest().resourceType();
                return (type == ResourceType.MAIN_FRAME)
                        ? BeforeUrlRequestCallback.Response.proceed()
                        : BeforeUrlRequestCallback.Response.cancel();
            } catch (final RuntimeException ex) {
                // A request whose resource type cannot be read is treated as a sub-resource and
                // cancelled.
                LOGGER.warn("Unresolved resource type, cancelling request - {}", ex.getMessage());
                return BeforeUrlRequestCallback.Response.cancel();
            }
        });
    }
}
