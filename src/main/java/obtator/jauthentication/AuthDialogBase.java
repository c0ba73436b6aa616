/*
 * Supplies the shared frame of the second-factor dialogs: modality chosen from where the dialog is
 * shown, close handling, help and footer pieces, and the AuthRequest built from fields that
 * subclasses set. A subclass fills securityCode or userName and submitted, then disposes; dispose
 * completes the future with getRequest, so the answer reflects the fields at that moment. Closing
 * the window clears submitted before disposal, which turns the answer into a cancellation.
 * dismissed follows the last value given to onFlagChanged.
 */
package obtator.jauthentication;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.autoupdate.InstallerType;
import obtator.jclient.SplashScreen;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.FlagListener;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

/**
 * Base of the second-factor dialogs. A dialog is modal unless it is embedded in the welcome
 * screen; its answer is read with getRequest, or awaited with awaitResult, which completes when
 * the dialog is disposed.
 */
public abstract class AuthDialogBase extends JDialog implements FlagListener
{
    /**
     * The request being answered; it supplies the title, the footer options and the delivery
     * target.
     */
    protected final SecurityCodeRequest settings;
    protected final TwsButtonAction helpAction;
    /**
     * Completed only by the first dispose; CompletableFuture ignores later complete calls.
     */
    protected final CompletableFuture<AuthRequest> result = new CompletableFuture<>();
    /**
     * False makes getRequest report a cancellation.
     */
    protected boolean submitted;
    /** Set when the user asks for a new code. */
    protected boolean readOnly;
    protected boolean persistent = true;
    protected boolean disposed;
    protected String userName;
    protected String securityCode;
    /**
     * Set only by the footer's device link; getRequest then asks for SOFT_TOKEN_VERSION.
     */
    private boolean switchRequested;
    private boolean dismissed;

    protected AuthDialogBase(Window owner, SecurityCodeRequest request)
    {
        // The title is the account's display name, or empty when the request has no account info.
        super(owner, request.getAccountInfo() == null ? "" : request.getAccountInfo().getDisplayName());
        this.settings = request;
        this.helpAction = new HelpPaneAction(this, MessageTags.HELP.getText());
        // Embedded dialogs never block; otherwise auth mode blocks the whole application and the
        // default blocks only the owner's window tree.
        setModalityType(isEmbedded() ? ModalityType.MODELESS
            : isAuthMode() ? ModalityType.APPLICATION_MODAL : ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // windowClosing runs before DISPOSE_ON_CLOSE disposes the window, so submitted is already
        // false when dispose builds the answer.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                cancelAndClose();
            }
        });
    }

    protected AuthDialogBase(Dialog owner, SecurityCodeRequest request)
    {
        this((Window) owner, request);
    }

    protected AuthDialogBase(Frame owner, SecurityCodeRequest request)
    {
        this((Window) owner, request);
    }

    /**
     * Null means no help link, and initHelpPane then opens nothing.
     */
    protected UrlConfig getHelpLink()
    {
        return null;
    }

    protected boolean isAuthMode()
    {
        return false;
    }

    protected boolean isPasskeyDialog()
    {
        return false;
    }

    /**
     * Shown inside the welcome screen rather than over the login window.
     */
    public boolean isEmbedded()
    {
        // A SplashScreen owner makes the dialog embedded, hence modeless and, by default, compact.
        return getOwner() instanceof SplashScreen;
    }

    protected boolean isCompactLayout()
    {
        return isEmbedded();
    }

    protected boolean isWhiteLabel()
    {
        return InstallerType.getInstance().isInstall4jWhiteLabeled();
    }

    protected Window getOwnerWindow()
    {
        return getOwner();
    }

    protected String getDeliveryTarget()
    {
        return settings.getSubtitle();
    }

    protected Font getHelpFont()
    {
        return UIManager.getFont("Label.font");
    }

    protected JPanel createPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The background colour is read from the look-and-feel key
        // LoginAuthenticationScreen.background.
        panel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        return panel;
    }

    /**
     * Puts the content in the dialog and shows it; a modal dialog returns once it is closed.
     */
    protected void layoutContent(JPanel content)
    {
        getContentPane().add(content);
        // pack sizes the dialog before it is placed, so centring over the owner uses its final
        // size.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    protected Border createMargin(int top, int left, int bottom, int right)
    {
        return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    /**
     * The help link of the dialog.
     */
    protected JButton createHtmlPane(ActionListener listener)
    {
        // Drawn without border or fill so the button looks like a link.
        JButton button = new JButton(MessageTags.HELP.getText());
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.addActionListener(listener);
        return button;
    }

    protected void initHelpPane()
    {
        UrlConfig link = getHelpLink();
        if (link != null) {
            link.open();
        }
    }

    /**
     * A footer names the security device the request offers.
     */
    protected boolean hasFooter()
    {
        // Only a primary request that has a selectable option gets a footer.
        return settings.isPrimary() && settings.findSelectableOption() != null;
    }

    /**
     * The footer; its link lets the user switch to another device.
     */
    protected JPanel createBodyPane()
    {
        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.setOpaque(false);
        // Other devices are offered only when the request has at least two options and this is not
        // a passkey dialog.
        boolean multipleDevices = !isPasskeyDialog() && settings.getOptions() != null && settings.getOptions().size() > 1;
        // Choosing another device counts as submitted, so the answer is a switch rather than a
        // cancellation, and disposing completes the result.
        AuthDialogs2.addMessagePanel(panel, settings, event -> {
            switchRequested = true;
            submitted = true;
            dispose();
        }, createMargin(5, 0, 0, 0), multipleDevices);
        return panel;
    }

    protected JButton createButton(TwsButtonAction action, Font font)
    {
        JButton button = action.createButton();
        button.setFont(font);
        return button;
    }

    protected JButton createButton(TwsButtonAction action, Font font, String text)
    {
        JButton button = createButton(action, font);
        button.setText(text);
        return button;
    }

    protected JButton createStyledButton(TwsButtonAction action, Font font)
    {
        return action.createStyledButton(font, ModernUIUtils.ButtonStyle.DEFAULT);
    }

    protected void cancelAndClose()
    {
        // Only clears submitted; the window is disposed afterwards by DISPOSE_ON_CLOSE.
        submitted = false;
    }

    /**
     * The answer: the code (or the JSON of a passkey) as name; cancelled when nothing was
     * submitted; dismissed when the dialog was closed by the program; a switch of device; a
     * request for a new code.
     */
    public AuthRequest getRequest()
    {
        // securityCode takes precedence over userName, so a dialog that sets both answers with the
        // code; the fourth argument is always false.
        return new AuthRequest(securityCode != null ? securityCode : userName, !submitted, dismissed, false,
            switchRequested ? AuthRequest.SOFT_TOKEN_VERSION : null, readOnly);
    }

    public CompletableFuture<AuthRequest> awaitResult()
    {
        return result;
    }

    @Override
    public void onFlagChanged(boolean newState)
    {
        // Each call overwrites the flag, so the last state before dispose decides dismissed.
        dismissed = newState;
    }

    @Override
    public void dispose()
    {
        // Set before completing, so code run on completion already sees the dialog as disposed.
        disposed = true;
        // The answer is taken now; a second dispose builds a new request but cannot change the
        // completed result.
        result.complete(getRequest());
        super.dispose();
    }
}
