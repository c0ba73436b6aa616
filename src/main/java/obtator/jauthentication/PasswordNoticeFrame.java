/*
 * Drives one shared notice window for password expiring, expired and lockout messages, reusing it
 * while it is visible. Each public static show method picks a message key on the calling thread
 * and then, on the Swing event thread, calls showMessage. showMessage builds a new frame only when
 * no notice is visible, sets the HTML text, stores the dismiss callback and brings the window
 * forward. Links in the text open the change-password or contact-support page. runDismissAction
 * clears the shared reference and runs the stored callback.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.ji18n.Messages;
import obtator.jtscomponents.MnemonicPanel;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

/**
 * Window that shows password expiry and lockout notices.
 */
public class PasswordNoticeFrame extends JFrame {
    private static final Logger LOG = LogManager.getLogger(PasswordNoticeFrame.class);
    /**
     * Shared window, written only by showMessage and runDismissAction, both of which run on the
     * event thread in the shown paths.
     */
    private static PasswordNoticeFrame instance;
    private final JTextPane messageArea;
    /**
     * Replaced on every showMessage call, so a later notice overwrites an earlier callback that
     * has not yet run; the expiring notice stores null here.
     */
    private Runnable onDismiss;

    private PasswordNoticeFrame() {
        super(Messages.get("Password_Notice"));

        setIconImage(KeyboardIcons.WINDOW_ICON.getImage());
        setResizable(false);
        Container contentPane = getContentPane();

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        messageArea = new JTextPane();
        messageArea.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        final HTMLEditorKit kit = new HTMLEditorKit();
        messageArea.setEditorKit(kit);
        messageArea.setEditable(false);
        // Makes the HTML view use the component font set below instead of the HTML default font.
        messageArea.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,
                Boolean.TRUE);

        Font fnt = UIManager.getFont("TextField.font");
        messageArea.setFont(fnt);
        messageArea.setBackground(ComponentHelper.getPanelBackground());
        // Only activated links act, and the link description is matched by substring: a
        // description containing #change_pass opens the change-password page, #contact_cs opens
        // support, and any other link does nothing.
        messageArea.addHyperlinkListener(hle -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                String urlKey = hle.getDescription();
                if (urlKey.contains("#change_pass")) {
                  UrlConfig.CHANGE_PASSWORD.open(messageArea);
                } else if (urlKey.contains("#contact_cs")) {
                  UrlConfig.CONTACT_SUPPORT.open(messageArea);
                }
            }
        });

        final TwsButtonAction closeAction = new CloseDialogAction(this, MessageTags.CLOSE);
        ComponentHelper.bindCancelAction(this, closeAction);
        // Closing disposes the frame rather than hiding it, so isNoticeVisible turns false and the
        // next notice builds a fresh frame.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new DialogCloseAdapter(this));

        final MnemonicPanel buttonPanel = new MnemonicPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

        buttonPanel.add(ComponentHelper.createFiller());
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(closeAction.createButton());
        buttonPanel.add(ComponentHelper.createSmallSpacer());
        buttonPanel.add(Box.createHorizontalGlue());

        buttonPanel.refreshMnemonics();
        contentPane.add(ComponentHelper.createSmallSpacer());
        contentPane.add(messageArea);
        contentPane.add(ComponentHelper.createFiller());
        contentPane.add(buttonPanel);
        contentPane.add(ComponentHelper.createSmallSpacer());
    }

    /**
     * Clearing the instance before the callback runs means a notice requested from inside the
     * callback builds a new frame. A failing callback is logged, not rethrown, and the callback is
     * cleared afterwards so a second call runs nothing.
     */
    final void runDismissAction() {
        // clear out the shared instance, then run and drop the dismiss action
        instance = null;
        try {
            if (onDismiss != null) {
                onDismiss.run();
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        onDismiss = null;
    }

    public void showAt(Component component) {

        // With no component, the window is placed near the screen's top-left corner at (0, 20).
        if (null == component) {
            setLocation(new Point(0, 20));
        } else {
            setLocationRelativeTo(component);
        }
        setVisible(true);
        toFront();
    }

    private void clearMessage() {
        messageArea.setText("");
    }

    private void setMessage(String message) {
        messageArea.setText(message);
        // The frame can't be resized, so pack is what fits it to the new message's length.
        pack();
        repaint();
    }

    public static boolean isNoticeVisible() {
        // False both when no frame exists and when the current one has been closed or hidden.
        return instance != null && instance.isVisible();
    }

    /**
     * Shows a notice with the number of days left until the password expires.
     *
     * @param daysLeft           how many days
     * @param owner              the component to place the window relative to,
     *                           may be null
     */
    public static void showPasswordExpiringNotice(
            final long daysLeft,
            final Component owner) {
        boolean isWhiteLabeled = InstallerType.getInstance().isInstall4jWhiteLabeled();
        // For example, a white-labelled install without a configured change-password link uses
        // Password_to_expire_wb; every other install uses Password_to_expire.
        String key = isWhiteLabeled ? (UrlConfig.CHANGE_PASSWORD.isConfigured() ? "Password_to_expire"
                : "Password_to_expire_wb") : "Password_to_expire";
        SwingUtilities.invokeLater(() -> {
            if (instance != null) {
                instance.clearMessage();
            }
            // Passes no dismiss callback, so any callback left by a notice still on screen is
            // dropped.
            showMessage(Messages.format(key, String.valueOf(daysLeft)),
                owner, null);
        });
    }

    /**
     * Shows a notice that the password has expired.
     *
     * @param owner the parent
     */
    public static void showPasswordExpiredNotice(
            final Component owner,
            final Runnable onDismiss) {
        final boolean isWhiteLabeled = InstallerType.getInstance().isInstall4jWhiteLabeled();
        // Same key rule as the expiring notice, keyed on the change-password link.
        final String key = isWhiteLabeled ? (UrlConfig.CHANGE_PASSWORD.isConfigured() ?
                 "Password_expired" : "Password_expired_wb") : "Password_expired";

        SwingUtilities.invokeLater(() -> {
            if (instance != null) {
                instance.clearMessage();
            }
            showMessage(Messages.get(key), owner, onDismiss);
        });
    }

    /**
     * Shows a password lockout notice.
     *
     * @param owner the parent
     */
    public static void showPasswordLockoutNotice(
            final Component owner,
            final Runnable onDismiss) {
        final boolean isWhiteLabeled = InstallerType.getInstance().isInstall4jWhiteLabeled();
        // Unlike the other notices, the white-label variant here depends on the contact-support
        // link being configured.
        final String key = isWhiteLabeled ? (UrlConfig.CONTACT_SUPPORT.isConfigured() ?
                "Password_lockout" : "Password_lockout_wb") : "Password_lockout";

        SwingUtilities.invokeLater(() -> {
            if (instance != null)
              instance.clearMessage();
            showMessage(
                Messages.get(key), owner, onDismiss);
        });
    }

    private static void showMessage(String text, Component owner, Runnable onDismiss) {
        // A visible window is reused and only its text and callback change; otherwise a new frame
        // replaces the shared reference.
        if (!isNoticeVisible()) {
            instance = new PasswordNoticeFrame();
        }
        instance.setMessage(text);
        instance.onDismiss = onDismiss;
        instance.showAt(owner);
        // showAt already raises the window; the extra toFront and requestFocus also request
        // keyboard focus for the reused or new frame.
        instance.toFront();
        instance.requestFocus();
    }
}
