/*
 * Builds always-on-top Swing dialogs around a JOptionPane for plain messages, stacked message
 * lists and login or security-code input. The static show methods set up the pane, choosing a
 * custom option pane UI when input is wanted, and pick a title. They then call showPane, which
 * maps the message type to a root-pane decoration, and buildDialog, which finds an owner window,
 * constructs the dialog and attaches window, position and close listeners. Each constructor wraps
 * the pane's message in a MessageListPanel, takes an id from a shared counter, lays out the
 * content and queues a pack-and-center task on the event thread. Messages can later be added or
 * dismissed, and dismissing the last one disposes the dialog. After input, buildLoginResult turns
 * the pane's selected value and field text into an AuthRequest.
 */
package obtator.jutils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ThreadGuard;
import obtator.desktop.DesktopFrame;
import obtator.jauthentication.AuthRequest;
import obtator.jauthentication.SecurityCodeRequest;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.ManagedDialog;
import obtator.jclient.SplashScreen;
import obtator.jutils.inputmethod.DeliveryMethodOptionPaneUI;
import obtator.jutils.inputmethod.DualInputOptionPaneUI;
import obtator.jutils.inputmethod.LoginOptionPaneUI;
import obtator.jutils.inputmethod.SixDigitOptionPaneUI;
import obtator.trader.common.BaseUICommon;

public class MessageDialog extends ManagedDialog implements FlagListener {

    static final Logger LOG = LogManager.getLogger(MessageDialog.class);

    /**
     * Global switch read by isValidOptionType: while false, that check reports false unless shared
     * arguments are present.
     */
    private static boolean enabled = true;

    /**
     * Owner returned by findOwnerWindow only when its search of the parent chain ends with null;
     * it may itself stay null.
     */
    public static Window fallbackWindow = null;

    /**
     * Shared by all instances so each dialog gets a distinct id; getAndIncrement keeps ids unique
     * even when dialogs are built on different threads.
     */
    private static AtomicInteger counter = new AtomicInteger();

    /**
     * Every instance returns the same primary tag and is told apart by instanceId.
     */
    private static final String WINDOW_TAG = "LauncherMessage";

    /**
     * The wrapped pane, whose value and input value are read after the user acts.
     */
    private final JOptionPane optionPane;

    /**
     * Packs and centers this dialog; it is re-queued with invokeLater after each content change so
     * layout runs on the event thread.
     */
    private final Runnable packTask;

    /**
     * Message list that replaces the pane's own message component for panes without input;
     * dismissMessage checks whether it is attached.
     */
    private final MessageListPanel messageBody;

    /**
     * Updated through onFlagChanged, passed into the AuthRequest and forced to false for the
     * special action values.
     */
    private boolean inputCancelled;

    private final String instanceId;

    /**
     * Set only after super.dispose() completes; show consults it together with ready.
     */
    protected boolean disposed;

    /**
     * Both constructors start this as true; show checks it before displaying.
     */
    private boolean ready;

    /**
     * Holds the result of the last buildLoginResult call and stays null until then.
     */
    private AuthRequest loginResult;

    @Override
    public void onFlagChanged(boolean value) {
        inputCancelled = value;
    }

    /**
     * A dialog that is not closable ignores the window's close button.
     */
    public void setClosable(boolean closable) {
        setDefaultCloseOperation(closable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public AuthRequest getLoginResult() {
        return loginResult;
    }

    /**
     * Selects the initial value of the option pane.
     */
    public void selectDefault() {
        // Asks the pane to select its initial value, which moves focus to that value's component.
        final String[] sharedArgs = NamedThread.getSharedArgs();
        try {
            if (sharedArgs != null || optionPane != null) {
                optionPane.selectInitialValue();
            }
        } catch (final java.awt.HeadlessException ex) {
            // wrapException returns its argument, so the original HeadlessException is rethrown
            // unchanged.
            throw wrapException(ex);
        }
    }

    /**
     * The dialog always reports a normal frame state, which matches isMinimized returning false.
     */
    @Override
    public final int frameState() {
        return Frame.NORMAL;
    }

    @Override
    public String windowTag() {
        return WINDOW_TAG;
    }

    /**
     * The per-instance counter value, so the third dialog created reports "2".
     */
    @Override
    public String windowTagSecondary() {
        return instanceId;
    }

    @Override
    public boolean isMinimized() {
        return false;
    }

    @Override
    public boolean groupSnapped() {
        return false;
    }

    /**
     * Reported as on top; showDialog and showInputDialog also pass the dialog to
     * OnTopWindowListener.setDialogOnTop.
     */
    @Override
    public boolean onTop() {
        return true;
    }

    /**
     * No container marker, desktop tab or internal frame is reported: the dialog lives as a
     * standalone top-level window.
     */
    @Override
    public String containerMarker() {
        return null;
    }

    @Override
    public String desktopTabName() {
        return null;
    }

    @Override
    public DesktopFrame internalFrame() {
        return null;
    }

    @Override
    public boolean destroyed() {
        return false;
    }

    /**
     * Passes null options, so the pane shows the default buttons for optionType.
     */
    public static MessageDialog showMessage(
            Component parentComponent,
            String message, int messageType, int optionType,
            String initialValue, boolean wantsInput, boolean modal) {
        return showOptions(parentComponent, message, messageType, optionType, null, initialValue, wantsInput, modal);
    }

    /**
     * Uses a security-code request that is not primary, shows no timer and is not dismissible,
     * with dual input, multi-message and topmost all off.
     */
    public static MessageDialog showOptions(
            Component parentComponent,
            String message, int messageType, int optionType,
            Object[] options, String initialValue, boolean wantsInput, boolean modal) {
        return showDialog(parentComponent, message, messageType, optionType, options, initialValue, wantsInput, modal,
                false, false, new SecurityCodeRequest().setPrimary(false).setShowTimer(false).setDismissible(false), false);
    }

    public static MessageDialog showDialog(
            Component parentComponent,
            String message, int messageType, int optionType,
            Object[] options, String initialValue, boolean wantsInput, boolean modal,
            boolean dualInput, boolean multiMessage, SecurityCodeRequest request, boolean topmost) {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        // For a mobile authenticator request, the message becomes the title, the pane body is
        // blank, and an empty options array replaces the caller's options.
        boolean displayMessage = request.isMobileAuthApp();
        JPanel messagePanel;
        Object messageContent;
        try {
            messageContent = displayMessage ? StringUtils.BLANK : message;
            // In multi-message mode the text is wrapped in a centered JLabel panel; when the
            // message has no text, the panel and so the pane content are null.
            if (sharedArgs != null || multiMessage) {
                messagePanel = StringUtils.hasText(message) ? new JPanel(new FlowLayout(FlowLayout.CENTER)) : null;
                if (sharedArgs != null || messagePanel != null) {
                    messagePanel.add(new JLabel(message));
                }
                messageContent = messagePanel;
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        final JOptionPane pane = new JOptionPane(messageContent, messageType, optionType, null, displayMessage ? new Object[0] : options, initialValue);
        try {
            // Input panes get a custom UI chosen in this order: dual-input, then six-digit for
            // mobile-app requests, then the plain login UI, each built from the same request.
            if (sharedArgs != null || wantsInput) {
                final LoginOptionPaneUI pui;
                try {
                    pui = dualInput ? new DualInputOptionPaneUI(request) : (request.isMobileAuthApp()
                        ? new SixDigitOptionPaneUI(request) : new LoginOptionPaneUI(request));
                } catch (final java.awt.HeadlessException ex) {
                    throw wrapException(ex);
                }
                pane.setUI(pui);

                pane.setWantsInput(true);
            }
            pane.setInitialSelectionValue(initialValue);
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        // Title precedence: the message for mobile-app prompts, then the account's display name,
        // then the application title.
        final String title;
        try {
            if (sharedArgs != null || displayMessage) {
                title = message;
            } else if (sharedArgs != null || request.getAccountInfo() != null) {
                title = request.getAccountInfo().getDisplayName();
            } else {
                title = StringUtils.APP_TITLE;
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        final boolean customModal;
        try {
            // Input dialogs are forced modal even when the caller passed modal as false.
            if (sharedArgs != null || modal || wantsInput) {
                customModal = true;
            } else {
                customModal = false;
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        final MessageDialog dialog;
        dialog = showPane(pane, parentComponent, title, customModal, topmost);
        // Once built, the dialog is centered, kept on top, registered with ThreadGuard and fixed
        // in size; showInputDialog repeats these steps.
        StringUtils.centerWindow(dialog);
        OnTopWindowListener.setDialogOnTop(dialog, true);
        ThreadGuard.register(dialog);
        dialog.setResizable(false);
        return dialog;
    }

    /**
     * Delivery-method chooser: the pane message is blank and the text goes to the UI along with
     * the default choice; the dialog is always modal and never topmost.
     */
    public static MessageDialog showInputDialog(
            Component parentComponent,
            String title, String message, int defaultChoice, Object[] options) {
        final JOptionPane pane = new JOptionPane(StringUtils.BLANK, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, null);
        pane.setUI(new DeliveryMethodOptionPaneUI(message, defaultChoice));
        pane.setWantsInput(true);

        final MessageDialog dialog;
        dialog = showPane(pane, parentComponent, title, true, false);
        StringUtils.centerWindow(dialog);
        OnTopWindowListener.setDialogOnTop(dialog, true);
        ThreadGuard.register(dialog);
        dialog.setResizable(false);
        return dialog;
    }

    /**
     * Within this class, only isValidOptionType reads this switch.
     */
    public static void setDialogsEnabled(boolean enabled) {
        MessageDialog.enabled = enabled;
    }

    public static MessageDialog showPane(JOptionPane pane, Component parentComponent, String title, boolean modal, boolean topmost)
            throws HeadlessException {
        // The pane's message type picks the decoration style, for example ERROR_MESSAGE gives
        // ERROR_DIALOG.
        return buildDialog(pane, parentComponent, title, mapMessageType(pane.getMessageType()), modal, topmost);
    }

    private MessageDialog(Dialog owner, String title, boolean modal, final JOptionPane newOptionPane)
            throws java.awt.HeadlessException {
        super(owner, title, modal);
        // The pack task and the message body must exist before layoutContent and the queued pack
        // run, because both use them.
        packTask = new PackAndCenterTask(this);
        ready = true;
        optionPane = newOptionPane;
        final String[] sharedArgs = NamedThread.getSharedArgs();
        try {
            // The message list is seeded from the pane message's toString(), or blank text when
            // the pane has no message.
            messageBody = new MessageListPanel(optionPane.getMessage() != null ? optionPane.getMessage().toString() : StringUtils.BLANK, getMessageIcon(optionPane));
            // The id is taken from the counter before the dialog is registered with the login
            // window.
            instanceId = String.valueOf(counter.getAndIncrement());
            // When a login window exists, it is told it owns this dialog.
            if (sharedArgs != null || BaseLoginWindow.getInstance() != null) {
                BaseLoginWindow.getInstance().addOwned(this);
            }
            layoutContent();
            // Packing is queued rather than run inline, so it happens on the event thread after
            // construction has finished.
            SwingUtilities.invokeLater(packTask);
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    MessageDialog(Frame owner, String title, boolean modal, final JOptionPane newOptionPane)
            throws java.awt.HeadlessException {
        // Same steps as the Dialog-owner constructor, but the superclass receives the
        // FIND_BETTER_PARENT window type.
        super(owner, title, modal, BaseUICommon.WindowType.FIND_BETTER_PARENT);
        packTask = new PackAndCenterTask(this);
        ready = true;
        optionPane = newOptionPane;
        final String[] sharedArgs = NamedThread.getSharedArgs();
        try {
            messageBody = new MessageListPanel(optionPane.getMessage() != null ? optionPane.getMessage().toString() : StringUtils.BLANK, getMessageIcon(optionPane));
            instanceId = String.valueOf(counter.getAndIncrement());
            if (sharedArgs != null || BaseLoginWindow.getInstance() != null) {
                BaseLoginWindow.getInstance().addOwned(this);
            }
            layoutContent();
            SwingUtilities.invokeLater(packTask);
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Places the pane in the center of a BorderLayout content pane. Panes without input must
     * already have a child at index 0, which is swapped for the message list.
     */
    private void layoutContent() {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        final Container contentPane;
        try {
            (contentPane = getContentPane()).setLayout(new BorderLayout());
            // Panes without input show their message through the message list panel
            if (sharedArgs != null || !optionPane.getWantsInput()) {
                optionPane.remove(optionPane.getComponent(0));
                optionPane.add(messageBody, 0);
            }
            contentPane.add(optionPane, BorderLayout.CENTER);
            // Sizes the dialog now; the queued pack task runs again later.
            pack();
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Chooses the dialog class from the owner type and wires listeners. The dismissed flag starts
     * true and is shared between a ModalMessageDialog and the close listener.
     */
    private static MessageDialog buildDialog(JOptionPane pane, Component parentComponent, String title,
            int decorationState, boolean modal, boolean topmost) throws HeadlessException {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        final Window owner = findOwnerWindow(parentComponent);
        final AtomicBoolean dismissed = new AtomicBoolean(true);
        final MessageDialog dialog;
        try {
            // Frame owners use the Frame constructor, and a splash-screen owner with topmost set
            // gets a ModalMessageDialog; any other owner is cast to Dialog.
            if (sharedArgs != null || owner instanceof Frame) {
                if (owner instanceof SplashScreen && topmost) {
                    dialog = new ModalMessageDialog((Frame) owner, title, modal, pane, dismissed);
                } else {
                    dialog = new MessageDialog((Frame) owner, title, modal, pane);
                }
            } else {
                dialog = new MessageDialog((Dialog) owner, title, modal, pane);
            }
            dialog.setComponentOrientation(pane.getComponentOrientation());
            // The decoration style is applied only when both the default look-and-feel decoration
            // setting and the current look and feel support it.
            if (JDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
                pane.getRootPane().setWindowDecorationStyle(decorationState);
            }
            dialog.setLocationRelativeTo(parentComponent);
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        final OptionPaneWindowListener listener = new OptionPaneWindowListener(pane);
        // Closing disposes by default; setClosable can change this later.
        dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        dialog.addWindowListener(listener);
        dialog.addWindowFocusListener(listener);
        dialog.addComponentListener(new PositionListener(pane));
        pane.addPropertyChangeListener(new OptionPaneCloseListener(pane, dismissed, dialog));
        return dialog;
    }

    /**
     * Walks up the parent chain to the nearest showing Frame or Dialog. A null or hidden component
     * yields the option pane root frame. For a button in a showing JFrame, the button and its
     * panels fail both checks, so recursion reaches the JFrame.
     */
    private static Window findOwnerWindow(Component co) throws HeadlessException {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        Window window = null;
        try {
            if (co == null || !co.isShowing()) {
                window = JOptionPane.getRootFrame();
            } else if (co instanceof Frame || co instanceof Dialog) {
                window = (Window) co;
            }
            if (window == null && co != null) {
                window = findOwnerWindow(co.getParent());
            }
            if (sharedArgs != null || window != null) {
                return window;
            }
            window = fallbackWindow;
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        return window;
    }

    /**
     * Maps option-pane message types to root-pane decoration styles; PLAIN_MESSAGE and unknown
     * values fall back to PLAIN_DIALOG.
     */
    private static int mapMessageType(int messageType) {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        try {
            switch(messageType) {
                case JOptionPane.ERROR_MESSAGE:
                    return JRootPane.ERROR_DIALOG;
                case JOptionPane.INFORMATION_MESSAGE:
                    return JRootPane.INFORMATION_DIALOG;
                case JOptionPane.WARNING_MESSAGE:
                    return JRootPane.WARNING_DIALOG;
                case JOptionPane.QUESTION_MESSAGE:
                    return JRootPane.QUESTION_DIALOG;
                default:
                    return JRootPane.PLAIN_DIALOG;
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Accepts only the four standard option-type constants; any other value returns false, and all
     * values return false while dialogs are disabled and no shared arguments are present.
     */
    public static boolean isValidOptionType(int optionType) {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        try {
            if (sharedArgs != null || enabled) {
                switch(optionType) {
                    case JOptionPane.DEFAULT_OPTION:
                    case JOptionPane.YES_NO_OPTION:
                    case JOptionPane.YES_NO_CANCEL_OPTION:
                    case JOptionPane.OK_CANCEL_OPTION:
                        return true;
                    default:
                        break;
                }
            } else {
                return false;
            }
            return false;
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Looks up the look-and-feel icon for the message type; PLAIN_MESSAGE gives no key and so a
     * null icon.
     */
    public static Icon getMessageIcon(JOptionPane pane) {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        String prefix = null;
        switch (pane.getMessageType()) {
            case JOptionPane.ERROR_MESSAGE:
                prefix = "OptionPane.errorIcon";
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                prefix = "OptionPane.informationIcon";
                break;
            case JOptionPane.WARNING_MESSAGE:
                prefix = "OptionPane.warningIcon";
                break;
            case JOptionPane.QUESTION_MESSAGE:
                prefix = "OptionPane.questionIcon";
                break;
            default:
                break;
        }
        final Icon icon;
        try {
            icon = sharedArgs != null || prefix != null ? UIManager.getIcon(prefix) : null;
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        return icon;
    }

    /**
     * Adds a message that has no custom action buttons.
     */
    public void addMessage(String message) {
        addMessageWithActions(message, null);
    }

    public void addMessageWithActions(String message, Map<String, ActionListener> customActions) {
        messageBody.addMessage(message, customActions);
        // Repacks on the event thread so the dialog grows with the list.
        SwingUtilities.invokeLater(packTask);
    }

    /**
     * Removes a message by key and returns true only when this disposes the dialog.
     */
    public boolean dismissMessage(String key) {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        boolean result = false;
        try {
            // The list is attached only for non-input panes. With zero messages left the dialog is
            // disposed; with one left, it becomes the pane message and the UI is refreshed;
            // otherwise the dialog is just repacked.
            if (sharedArgs != null || messageBody.getParent() != null) {
                messageBody.removeMessage(key);
                if (messageBody.getMessages().size() == 0) {
                    dispose();
                    result = true;
                } else {
                    if (messageBody.getMessages().size() == 1) {
                        optionPane.setMessage(messageBody.getMessages().toArray()[0]);
                        optionPane.updateUI();
                    }
                    SwingUtilities.invokeLater(packTask);
                }
            } else if (StringUtils.isEqual(key, optionPane.getMessage())) {
                dispose();
                result = true;
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        return result;
    }

    public Object showAndGetInput() {
        pack();
        // A modal dialog blocks here until closed, so the input read next is the user's; a
        // non-modal dialog returns at once.
        setVisible(true);
        return optionPane.getInputValue();
    }

    public AuthRequest buildLoginResult() {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        final Object selectedActionObject = optionPane.getValue();
        boolean cancelInput;
        String code;
        try {
            // Input counts as cancelled unless the selected value is the Integer OK_OPTION;
            // closing without a button leaves a non-Integer value, which also counts as cancelled.
            if (sharedArgs != null || selectedActionObject instanceof Integer) {
                cancelInput = sharedArgs != null || (int) selectedActionObject != JOptionPane.OK_OPTION;
            } else {
                cancelInput = true;
            }
            code = (String) optionPane.getInputValue();
            if (code != null) {
                code = code.trim();
            }
            if (optionPane.getUI() instanceof DualInputOptionPaneUI) {
                // The second field's trimmed text is appended, so "123" and " 456 " give "123456".
                code = code + ProgramUtils.trimmed(((DualInputOptionPaneUI) optionPane.getUI()).getSecondFieldText());
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        final boolean require2FA;
        final boolean requireFIDO;
        try {
            if (optionPane.getUI() instanceof DeliveryMethodOptionPaneUI) {
                // For the delivery-method UI, the code is replaced by the selected method's enum
                // name.
                code = ((DeliveryMethodOptionPaneUI) optionPane.getUI()).getSelectedMethod().name();
            }
            // The action values 1999, 2099 and 2199 set require2FA, require6Digit and requireFIDO
            // respectively; non-Integer values set none.
            final Integer type = sharedArgs != null || selectedActionObject instanceof Integer ? (Integer) selectedActionObject : null;
            require2FA = StringUtils.isEqual(type, Integer.valueOf(1999));
            final boolean require6Digit = StringUtils.isEqual(type, Integer.valueOf(2099));
            requireFIDO = StringUtils.isEqual(type, Integer.valueOf(2199));
            // These action values always count as a confirmed, not cancelled, input
            if (require2FA || require6Digit || requireFIDO) {
                cancelInput = false;
                inputCancelled = false;
            }
            // The result is kept in loginResult so getLoginResult returns it later.
            loginResult = new AuthRequest(code, cancelInput, inputCancelled, require2FA, selectedActionObject, requireFIDO);
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
        return loginResult;
    }

    /**
     * Keeps a visible dialog where it is on screen while it is repacked. The location is read only
     * when visible, because getLocationOnScreen fails for components that are not showing.
     */
    @Override
    public void pack() {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        Point p = null;
        try {
            if (sharedArgs != null || isVisible()) {
                p = getLocationOnScreen();
            }
            super.pack();
            if (sharedArgs != null || p != null) {
                // The saved position is restored only if packing moved the dialog.
                if (!StringUtils.isEqual(p, getLocationOnScreen())) {
                    setLocation(p);
                }
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public void show() {
        final String[] sharedArgs = NamedThread.getSharedArgs();
        try {
            // Modal dialogs call StringUtils.prepare before showing, because show blocks until
            // they close.
            if (sharedArgs != null || isModal()) {
                StringUtils.prepare();
            }
            // The dialog is shown when it is ready or not yet disposed.
            if (sharedArgs != null || ready || !disposed) {
                super.show();
            }
        } catch (final java.awt.HeadlessException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * The disposed flag is set only after the superclass has released the window.
     */
    @Override
    public void dispose() {
        super.dispose();
        disposed = true;
    }

    /**
     * Left empty because the constructors build the content through layoutContent.
     */
    @Override
    protected void buildUi() {
    }

    /**
     * Does nothing in this class.
     */
    public void onDismissed() {
    }

    /**
     * Returns the same exception, so each catch block rethrows the original HeadlessException.
     */
    private static HeadlessException wrapException(HeadlessException ex) {
        return ex;
    }
}
