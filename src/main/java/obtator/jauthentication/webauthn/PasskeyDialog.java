package obtator.jauthentication.webauthn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.AuthDialogBase;
import obtator.jauthentication.SecurityCodeRequest;
import obtator.jutils.StringUtils;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

/**
 * Dialog that orchestrates passkey/security key authentication.
 *
 * <p>
 * Manages the UI layout and coordinates with {@link PasskeyAuthenticator2} to
 * retrieve WebAuthn responses from an embedded JxBrowser browser.
 *
 * When authentication succeeds, the dialog is closed with
 * {@code submitted = true} and the WebAuthn JSON response stored in
 * {@code userName}.
 *
 * <p>
 * The challenge is passed in through the {@link SecurityCodeRequest}.
 *
 * @see PasskeyAuthenticator2
 */
@SuppressWarnings("serial")
public class PasskeyDialog extends AuthDialogBase {

    private static final Logger logger = LogManager.getLogger(PasskeyDialog.class);

    private static final Border PADDING_BORDER = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    private static final Dimension DIALOG_SIZE = new Dimension(400, 350);

    private static final int DEFAULT_GAP = 2;
    /**
     * COMPACT_GAP equals DEFAULT_GAP (2), so the footer strut is half the font size: a 12pt font
     * gives 6px.
     */
    private static final int COMPACT_GAP = DEFAULT_GAP;

    private JButton authButton;
    private JLabel statusLabel;

    private final String challenge;

    private CompletableFuture<PasskeyResult> pendingAuth;

    private final TwsButtonAction authAction;

    /**
     * Factory method to create a passkey dialog.
     *
     * @param owner   parent window for the dialog
     * @param request the security code request containing the challenge
     */
    public static PasskeyDialog create(Window owner, SecurityCodeRequest request) {
        return new PasskeyDialog(owner, request);
    }

    private PasskeyDialog(Window owner, SecurityCodeRequest request) {
        super(owner, request.setAccountInfo(MessageTags.TITLE));
        authAction = new AuthenticateAction(this, MessageTags.AUTHENTICATE);
        this.challenge = request.getMessage();
        setPreferredSize(DIALOG_SIZE);
        JPanel contentPane = createPanel();

        contentPane.add(createMainPanel());
        // This check runs after createMainPanel because authButton is only assigned there.
        // Earlier, authButton.setEnabled would throw NullPointerException.
        if (StringUtils.isBlank(challenge)) {
            logger.error("PasskeyDialog created with null/empty challenge");
            updateStatus(StatusMessage.AUTH_NOT_READY);
            authButton.setEnabled(false);
        }
        layoutContent(contentPane);
    }

    @Override
    protected UrlConfig getHelpLink() {
        return UrlConfig.PASSKEY_HELP;
    }

    @Override
    protected boolean isPasskeyDialog() {
        return true;
    }

    private JPanel createMainPanel() {
        JPanel bodyPanel = new JPanel(new BorderLayout());
        bodyPanel.setOpaque(true);
        bodyPanel.setBorder(PADDING_BORDER);
        bodyPanel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));

        bodyPanel.add(createTopPanel(), BorderLayout.NORTH);

        bodyPanel.add(createBodyPanel(), BorderLayout.CENTER);

        return bodyPanel;
    }

    private JPanel createTopPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.setBorder(PADDING_BORDER);
        if (!isWhiteLabel()) {
            panel.add(createHtmlPane(e -> initHelpPane()), BorderLayout.EAST);
        }
        return panel;
    }

    private JPanel createBodyPanel() {
        Font font = getHelpFont();
        // Vertical spacing scales with the help font size.
        final int gap = font.getSize();

        JPanel bodyPanel = ComponentHelper.createVerticalPanel();
        bodyPanel.setOpaque(false);
        bodyPanel.setBorder(PADDING_BORDER);

        bodyPanel.add(Box.createVerticalStrut(gap));

        JPanel titlePanel = createTitlePanel(font);
        bodyPanel.add(titlePanel);

        bodyPanel.add(Box.createVerticalStrut(gap));

        JButton authenticateButton = createAuthButton(font);
        bodyPanel.add(authenticateButton);

        bodyPanel.add(Box.createVerticalStrut(gap));

        JLabel status = createStatusLabel(font);
        bodyPanel.add(status);

        if (hasFooter()) {
            bodyPanel.add(Box.createVerticalStrut(gap / COMPACT_GAP));

            JPanel buttonPanel = createButtonRow();
            buttonPanel.add(createBodyPane());
            bodyPanel.add(buttonPanel);
        }
        return bodyPanel;
    }

    private JPanel createButtonRow() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonPanel.setOpaque(false);
        buttonPanel.setBorder(PADDING_BORDER);
        return buttonPanel;
    }

    private JPanel createTitlePanel(Font font) {
        JPanel titlePanel = ComponentHelper.createHorizontalPanel();
        titlePanel.setOpaque(false);
        titlePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        titlePanel.add(Box.createHorizontalGlue());

        // The icon is 2 larger than the font size: 12 gives 14.
        JLabel keyLabel = new JLabel(KeyboardIcons.PASSKEY_ICON.scaled(font.getSize() + 2));
        titlePanel.add(keyLabel);
        titlePanel.add(Box.createHorizontalStrut(ComponentHelper.SMALL_GAP.width));

        JLabel titleLabel = new JLabel(MessageTags.PROMPT.getDisplayName());
        titleLabel.setFont(font.deriveFont(Font.BOLD));
        titlePanel.add(titleLabel);

        titlePanel.add(Box.createHorizontalGlue());
        return titlePanel;
    }

    private JButton createAuthButton(Font font) {
        String buttonText = authAction.getName();
        // This assigns the authButton field as a side effect. It must run before anything enables
        // or disables the button.
        authButton = createButton(authAction, font, buttonText + " > ");
        authButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        Dimension prefSize = authButton.getPreferredSize();
        // Width is capped at half the dialog width (400 / 2 = 200px). Height stays at the
        // preferred size.
        authButton.setMaximumSize(new Dimension(DIALOG_SIZE.width / 2, prefSize.height));
        authButton.setBorder(PADDING_BORDER);
        return authButton;
    }

    private JLabel createStatusLabel(Font font) {
        // Initialize non-static field
        statusLabel = new JLabel(" "); // Start with empty status
        statusLabel.setFont(font.deriveFont(Font.ITALIC));
        statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setBorder(PADDING_BORDER);
        return statusLabel;
    }

    /**
     * Updates the status label and its color based on error state.
     */
    private void updateStatus(StatusMessage activity) {
        // Calls made before the label exists are a no-op.
        if (statusLabel == null) {
            return;
        }
        statusLabel.setText(activity.getMessage());
        Color color = activity.isError() ? Color.RED
                : UIManager.getColor("LoginAuthenticationSMS.foreground");
        statusLabel.setForeground(color);
    }

    /**
     * Starts the FIDO2 authentication flow. Called when the authenticate button is
     * clicked.
     */
    final void startAuthentication() {
        logger.info("Starting passkey authentication");
        // Early return if an authentication is already active or pending
        if (pendingAuth != null && !pendingAuth.isDone()) {
            logger.debug("Authentication already in progress");
            return;
        }

        // The button stays disabled until onAuthenticationComplete decides whether to re-enable
        // it.
        authButton.setEnabled(false);
        updateStatus(StatusMessage.WAITING_VERIFICATION);

        pendingAuth = PasskeyAuthenticator2.authenticate(challenge,
                // Pass the dialog's parent window
                SwingUtilities.getWindowAncestor(this));

        // Handle completion on the EDT so all Swing UI updates are safe.
        // All error information is captured into onAuthenticationComplete's parameters
        // here so it can be processed on the EDT together with the result.
        pendingAuth.whenCompleteAsync((result, error) -> {
            pendingAuth = null; // clear so dispose() never touches a completed future
            // The handler also runs after cancel(true), which completes the future with
            // CancellationException. A closed dialog must ignore that late result.
            if (disposed) {
                return;
            }
            // Covers a dialog whose native resources are gone even though the disposed flag is not
            // set.
            if (!isDisplayable()) {
                return;
            }
            onAuthenticationComplete(result, error);
        }, SwingUtilities::invokeLater);
    }

    /**
     * Handles authentication completion on the EDT. All Swing interactions are safe
     * here.
     *
     * @param result the PasskeyResult (null if an error occurred)
     * @param error  the cause of failure, or
     *               {@code null} on success.
     */
    private void onAuthenticationComplete(PasskeyResult result, Throwable error) {
        // A null result with no error is also treated as an error. This includes
        // CancellationException from cancel(true) when the dialog is still showing.
        if (error != null || result == null) {
            logger.error("Passkey authentication error {}",
                    error == null ? StringUtils.EMPTY : StringUtils.sanitize(error.getMessage()));
            updateStatusAndEnable(StatusMessage.ERROR_DURING_AUTHENTICATION, true);
            return;
        }

        // Cancellation is checked before success, and the button is re-enabled so the user can try
        // again.
        if (result.isCancelled()) {
            updateStatusAndEnable(StatusMessage.CANCELLED, true);
            return;
        }

        if (!result.isSuccess()) {
            logger.error("Passkey auth failed: {}", StringUtils.sanitize(result.getError()));
            updateStatusAndEnable(StatusMessage.AUTHENTICATION_FAILED, true);
            return;
        }

        String webauthnResponse = result.toWebAuthnJson();
        // A blank JSON response is treated as an error, and nothing is submitted.
        if (StringUtils.isBlank(webauthnResponse)) {
            logger.error("Error processing authentication response");
            updateStatusAndEnable(StatusMessage.ERROR_DURING_AUTHENTICATION, true);
            return;
        }
        // The WebAuthn response is handed back through userName
        userName = webauthnResponse;
        // userName and submitted are set before dispose(), so code that reads them after the
        // dialog closes sees the result.
        submitted = true;
        // The button stays disabled after success so no second authentication can start.
        updateStatusAndEnable(StatusMessage.AUTHENTICATED, false);
        dispose();
    }

    /**
     * Updates the status label and button enabled state.
     */
    private void updateStatusAndEnable(StatusMessage activity, boolean enableButton) {
        updateStatus(activity);
        authButton.setEnabled(enableButton);
    }

    @Override
    protected void cancelAndClose() {
        // dispose() also cancels. That second cancel does nothing because
        // cancelPendingAuthentication is idempotent.
        super.cancelAndClose();
        cancelPendingAuthentication();
        dispose();
    }

    /**
     * Cancels any pending JxBrowser-based FIDO2 authentication and cleans up
     * resources. Idempotent — safe to call multiple times in any order.
     */
    private void cancelPendingAuthentication() {
        // pendingAuth is cleared only when a cancel was attempted. A completed future is left for
        // its completion handler to clear.
        if (pendingAuth != null) {
            if (!pendingAuth.isDone()) {// unless already completed
                try {
                    // Cancelling completes the future exceptionally. The completion handler still
                    // runs later on the EDT and relies on the disposed and displayable checks.
                    pendingAuth.cancel(true);
                } catch (Exception e) {
                    logger.warn("Error cancelling pending authentication: {}", e.getMessage());
                } finally {
                    pendingAuth = null;
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Cancels before super.dispose() so no authentication is left pending once the window is
        // released.
        cancelPendingAuthentication();
        super.dispose();
    }
}
