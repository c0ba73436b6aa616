/*
 * Builds and shows the authentication dialogs and manages the windows around them. Both show
 * methods build the same button row: the default button first, then okAction's button, then a
 * reset-authentication button when a reset URL is given. They assign mnemonics and pass the
 * buttons to MessageDialog.showDialog. showDialog repeats until usable input arrives and returns
 * an AuthRequest, while showDialogWindow shows once and returns the dialog itself.
 * closeWindowsThen disposes open authentication and connection dialogs before running a follow-up
 * action, findParentWindow and hasOwnedAuthWindow help callers choose or check an owner window,
 * and addMessagePanel appends the security-device notice to a login panel.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.WelcomeScreen;
import obtator.jconnection.LoginCancelDialog;
import obtator.jconnection.ReconnectDialog;
import obtator.jtscomponents.MnemonicMenu;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.FlagListener;
import obtator.jutils.MessageDialog;
import obtator.jutils.MessageDialogs;
import obtator.jutils.StringUtils;
import obtator.jutils.TextUtils;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

/**
 * A class having various AuthDialog creation methods
 */

public class AuthDialogs2 {
    static final Logger log = LogManager.getLogger(AuthDialogs2.class);

    public static final TwsButtonAction okAction = new OptionPaneCancelAction(MessageTags.CANCEL);

    public static final TwsButtonAction cancelAction = new ResetInputAction(MessageTags.CONFIRM);


    /**
     * Shows the dialog with the account-inactive and password-expired flags both off.
     */
    public static AuthRequest showDialog(Component parent, String title, UrlConfig resetUrl, SecurityCodeRequest securityCodeRequest) {
        return showDialog(parent, title, resetUrl, false, false, securityCodeRequest);
    }

    public static JButton createDefaultButton() {
        // The button made from cancelAction is registered to become the root pane's default once
        // it joins a window, so Enter activates it.
        JButton defaultButton = cancelAction.createButton();
        defaultButton.addAncestorListener(new DefaultButtonListener());
        return defaultButton;
    }

    public static AuthRequest showDialog(Component parent, final String title, final UrlConfig resetUrl, boolean isAccoountInactive, boolean isPasswordExpired, SecurityCodeRequest securityCodeRequest) {
        JButton defaultButton = createDefaultButton();
        // The reset button receives the default button; with a null resetUrl it is left out,
        // giving two buttons instead of three.
        JButton resetAuthButton = (resetUrl != null ? new UrlButtonAction(MessageTags.RESET_AUTHENTICATION,
                resetUrl, defaultButton).createButton() : null);
        Object[] buttons = (resetAuthButton != null ? new Object[]{defaultButton, okAction.createButton(), resetAuthButton}
                : new Object[]{defaultButton, okAction.createButton()});
        MnemonicMenu.assignMnemonics(new ButtonArrayProvider(buttons));
        // Dialog creation must happen on the Swing event thread, which assertEventThread checks
        // first.
        MessageDialogs.assertEventThread();
        StringUtils.prepare();
        AuthRequest authRequest = null;
        MessageDialog md = null;

        // the dialog is shown again while the entered user name is empty
        while (true) {
            // Each retry disposes the previous dialog, so only one is alive at a time.
            if (md != null)
                md.dispose();

            md = MessageDialog.showDialog(parent,
                title,
                -1, 2, buttons, null, true, true,
                isAccoountInactive, isPasswordExpired, securityCodeRequest, false);

            md.setClosable(false);
            md.pack();
            md.setVisible(true);
            authRequest = md.buildLoginResult();
            // Returns when the request is null, isFlagE is true, the name is null, or the trimmed
            // name has text; a name of "  " trims to empty, so the loop shows the dialog again.
            if (authRequest == null || authRequest.isFlagE() || authRequest.getName() == null
                    || !StringUtils.isEmpty(authRequest.getName().trim()))
                return authRequest;
        }
    }

    /**
     * A dialog based on a window instead of a component.
     */
    public static MessageDialog showDialogWindow(Window parent, final String title,
                                             final UrlConfig resetUrl, boolean isAccoountInactive, boolean isPasswordExpired,
                                             SecurityCodeRequest securityCodeRequest) {
        JButton defaultButton = createDefaultButton();
        JButton resetAuthButton = (resetUrl != null ? new UrlButtonAction(MessageTags.RESET_AUTHENTICATION,
                resetUrl, defaultButton).createButton() : null);
        Object[] buttons = (resetAuthButton != null ? new Object[]{defaultButton, okAction.createButton(), resetAuthButton}
                : new Object[]{defaultButton, okAction.createButton()});
        MnemonicMenu.assignMnemonics(new AltButtonArrayProvider(buttons));
        MessageDialogs.assertEventThread();
        StringUtils.prepare();
        MessageDialog md = MessageDialog.showDialog(parent,
                title,
                -1, 2, buttons, null, true, true,
                isAccoountInactive, isPasswordExpired, securityCodeRequest, true);

        // The dialog copies the parent's icons, so parent must not be null here.
        md.setIconImages(parent.getIconImages());
        md.setBackground(Color.black);
        md.pack();
        md.setVisible(true);

        // selectDefault is queued on the event thread so it runs after the current event ends,
        // once the dialog has been packed and shown.
        SwingUtilities.invokeLater(()->{
            md.selectDefault();
        });

        // Unlike showDialog, no AuthRequest is built here; the caller gets the live dialog.
        return md; 

    }

    public static void closeWindowsThen(final Runnable then) {
        // Scans every window the application has created.
        closeWindowsThen(Window.getWindows(), then);
    }

    public static void closeWindowsThen(final Component component0, final Runnable then) {
        Component component = component0;
        // With no component, only ownerless top-level windows are scanned; otherwise only the
        // windows owned by the component itself or by its window ancestor.
        if (component == null)
        {
            closeWindowsThen(Window.getOwnerlessWindows(), then);
            return;
        }

        Window window = component instanceof Window ? (Window)component : SwingUtilities.getWindowAncestor(component);
        Window[] windows = window.getOwnedWindows();
        closeWindowsThen(windows, then);
    }

    private static void closeWindowsThen(final Window[] windows, Runnable then) {
        boolean closed = false;
        if (windows != null)
        {
            for (Window each : windows)
            {
                // && binds tighter than ||, so a MessageDialog qualifies only when modal, while
                // the other three types qualify whatever their modality; each qualifying window
                // must implement FlagListener, because it is cast to it.
                if (each instanceof MessageDialog && ((JDialog)each).isModal()
                        || each instanceof AuthDialogBase
                        || each instanceof LoginCancelDialog
                        || each instanceof ReconnectDialog)
                {
                    ((FlagListener)each).onFlagChanged(true);
                    each.dispose();
                    closed = true;
                }
            }
        }
        // If anything was disposed, then runs later on the event queue, behind the events the
        // disposals raised; when nothing was closed it runs at once on the caller's thread.
        if(closed)
            SwingUtilities.invokeLater(then);
        else
            then.run();

    }




    public static boolean hasOwnedAuthWindow(Window window) {
        boolean result = false;
        // A null window gives false, and only AuthDialogBase windows owned directly by it count.
        if (window == null)
        {
            return result;
        }
        for (Window each : window.getOwnedWindows())
        {
            if (each instanceof AuthDialogBase)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * find the parent window for AuthDialog.
     * Uses the main window, or the active window when there is no visible main window.
     *
     * @return the main window if visible, otherwise the active window
     */
    public static Window findParentWindow() {
        Window parent = WelcomeScreen.getMainWindow();

        // getActiveWindow returns null when no window of this application is active, so the result
        // can be null.
        if (parent == null || !parent.isVisible())
            parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

        return parent;
    }

    public static void addMessagePanel(JPanel p, SecurityCodeRequest securityCodeRequest,
                                       ActionListener actionListener, Border bdr, boolean multipleDevices) {
        JPanel messagePanel;

        // Only primary requests get the notice; for others p is left unchanged.
        if(securityCodeRequest.isPrimary()==false)
            return;

        // Nothing is added when the request has no selectable option.
        if (securityCodeRequest.findSelectableOption() != null) {
            messagePanel = new JPanel(new BorderLayout(10, 0));
            messagePanel.add(ComponentHelper.wrapInFlowPanelOpaque(new JLabel(KeyboardIcons.A.getIcon()),
                            0, 0, 0, false),
                    "West");

            AuthToken securityCode = securityCodeRequest.findSelectableOption();
            String deviceType = MessageTags.DEVICE_TYPE.text();
            // White-labeled installs use the launcher's product name instead of the generic device
            // type.
            if( InstallerType.getInstance().isInstall4jWhiteLabeled()
         )
                deviceType = LauncherProperties.getProductName();
            String platformName = MessageTags.PLATFORM_NAME.format(deviceType);

            String template = MessageTags.SECURITY_DEVICE_MESSAGE.text();
            // The option's display name fills the first and third template slots, with the
            // platform text in the second.
            String message = StringUtils.format(template, new String[]{securityCode.getDisplayName(), platformName, securityCode.getDisplayName()});


            // With a single device every <br/> is removed, so the message runs on as one block.
            JTextPane tp = HtmlPaneFactory.getInstance().createLink(multipleDevices ? message : message.replaceAll("<br/>", ""), actionListener);

            // Panel and text pane are both transparent, so the surrounding panel's background
            // shows through.
            messagePanel.setOpaque(false);

            tp.setOpaque(false);

            tp.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
            BaseTheme.updateTextPaneStyle(tp, false);

            messagePanel.add(tp, "Center");

            messagePanel.setBorder(bdr);

            p.add(new JSeparator(SwingConstants.HORIZONTAL), "Before");
            p.add(messagePanel);
        }
    }
}
