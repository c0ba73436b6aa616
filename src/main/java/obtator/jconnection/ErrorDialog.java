/*
 * Abstract application-modal dialog that shows an HTML message beside a 48-pixel error icon, with
 * a single OK button. Subclasses decide what an activated hyperlink does by implementing
 * `onHyperlink`; link events from the text pane go to a `HyperlinkHandler` built around this
 * dialog. A static pending future links the two static helpers. `showPending` either completes a
 * caller's future at once with a password-reset dialog that is already showing, or parks the
 * future. `showLoginError` then completes the parked future with the new `PasswordResetDialog`
 * just before showing it.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.Dimens;
import obtator.autoupdate.InstallerType;
import obtator.ji18n.Messages;
import obtator.jtscomponents.MnemonicPanel;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.StringUtils;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.CachedImageIcon;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;

/**
 * Dialog that allows display of HTML marked up error text
 */
public abstract class ErrorDialog extends JDialog {
    /**
     * Package-private so subclasses such as `PasswordResetDialog` log through it.
     */
    static final Logger logger = LogManager.getLogger(ErrorDialog.class);
    /**
     * Holds at most one waiting future. `showPending` sets it, `showLoginError` takes and
     * completes it, and its completion clears it.
     */
    private static final AtomicReference<CompletableFuture<JDialog>> pendingFuture = new AtomicReference<>();

    protected abstract void onHyperlink(final HyperlinkEvent e);

    public ErrorDialog(final Window owner, final String title, final String msg) {
        // Application modality makes `setVisible(true)` on any subclass block its caller until the
        // dialog closes.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        final JPanel contentPane = (JPanel) getContentPane();

        //Let the content pane manage everything
        contentPane.setLayout(new BorderLayout(10, 10));

        final JPanel rootPanel = new JPanel(new BorderLayout(10, 10));
        rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(rootPanel, BorderLayout.CENTER);

        final boolean active = true;

        final CachedImageIcon icon = new CachedImageIcon("error", 48);

        final JTextPane textPane = createTextPane(msg);

        final JPanel buttonPanel = createMnemonicPanel();

        rootPanel.add(new JLabel(icon.getIcon()), BorderLayout.WEST);
        rootPanel.add(textPane, BorderLayout.CENTER);
        rootPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Closing disposes the window, and the `WindowClosedHandler` then receives the closed
        // event.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowClosedHandler(this));

        // Scaling happens before `pack` so that the packed size reflects the scaled components.
        Dimens.scale(contentPane);

        pack();

        // Without a main window, `ShutdownAction.setActive` is passed false.
        if (StringUtils.getMainWindow() == null) {
            ShutdownAction.setActive(!active);
        }
    }

    private JTextPane createTextPane(final String text) {
        final JTextPane textPane = new JTextPane();
        // The HTML kit must be installed before `setText`, otherwise the markup would be shown as
        // plain text.
        textPane.setEditorKit(new HTMLEditorKit());
        textPane.setEditable(false);
        // Makes the HTML renderer use the font set on the component as its default font.
        textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        textPane.setFont(UIManager.getFont("TextField.font"));
        // The pane takes the panel colour so the message blends into the dialog like a label.
        textPane.setBackground(ComponentHelper.getPanelBackground());
        textPane.addHyperlinkListener(new HyperlinkHandler(this));
        textPane.setText(text);
        BaseTheme.updateTextPaneStyle(textPane, false);
        return textPane;
    }

    private JPanel createMnemonicPanel() {
        // The OK action is also bound as the dialog's cancel action, so the cancel binding and the
        // OK button trigger the same `ClickAction`.
        final TwsButtonAction okButtonAction = new ClickAction(this, MessageTags.OK);
        ComponentHelper.bindCancelAction(this, okButtonAction);
        final MnemonicPanel buttonPanel = new MnemonicPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButtonAction.createRegisteredButton(false));
        // Mnemonics are refreshed after the button is added so the button gets one.
        buttonPanel.refreshMnemonics();
        return buttonPanel;
    }

    final void close() {
        dispose();
    }

    /**
     * Looks for a `PasswordResetDialog` that is already showing. The cast to JDialog holds because
     * that class extends `ErrorDialog`.
     */
    public static void showPending(final CompletableFuture<JDialog> future) {
        final boolean suspended = ShutdownAction.isSuspended();
        final JDialog dialog = Arrays.stream(Window.getWindows())
                .filter(w -> {
                    final boolean active = true;
                    return w.isShowing() && (!active || w instanceof PasswordResetDialog);
                })
                .map(w -> (JDialog) w)
                .findFirst().orElse(null);
        // While suspended the future is neither completed nor stored.
        if (!suspended) {
            if (dialog != null) {
                future.complete(dialog);
                return;
            }
            // The compare-and-set clears the slot only if it still holds this future, so a newer
            // future stored later is not lost. Registering the callback before storing means a
            // future that is already complete is never left behind.
            future.whenComplete((completed, error) -> pendingFuture.compareAndSet(future, null));
            // Replaces any earlier waiting future without completing it.
            pendingFuture.set(future);
        }
    }

    public static void showBadLogin(final Window owner) {
        showLoginError(owner, Messages.getString("Unrecognized_username_or_password"));
    }

    /**
     * The `prefix` becomes the dialog title and the installer-dependent `suffix` becomes the HTML
     * body.
     */
    public static void showLoginError(final Window owner, final String prefix) {
        final String suffix = InstallerType.getInstance().isInstall4jWhiteLabeled() ? Messages.getString("Bad_Username_Reset_Password") :
                Messages.getString("Bad_Username_Reset_Password_IB_New");

        final PasswordResetDialog dialog = new PasswordResetDialog(owner, prefix, suffix);
        // A null reference centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        // `getAndSet` takes the future atomically so it is completed at most once. Completion
        // comes before `setVisible` because that call blocks under application modality.
        Optional.ofNullable(pendingFuture.getAndSet(null)).ifPresent(f -> f.complete(dialog));
        dialog.setVisible(true);
    }
}
