/*
 * Shows, at most once while requests are outstanding, a modal prompt asking the user to reconnect
 * over SSL, for either a FIX or an API connection. Each request records its listener in the static
 * dialogs map keyed by connection type, and only the request that finds the map empty builds the
 * dialog. Building the dialog runs initLayout, which lays out the icon, message and buttons and
 * then shows the window. displayForApi is the queued entry point for API connections.
 */
package jclient;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.Marker2;
import obtator.jconnection.ApiConnection;
import obtator.jconnection.AuthSession;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.ji18n.Messages;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;

/**
 * Dialog used to suggest to the user that it needs to reconnect using SSL (based on the
 * 'SSL_Required_Message' message).
 * Several code paths may request this dialog, but the dialog is presented just once. The requesting
 * connection types are stored in {@link #dialogs} along with their {@link LoginEventListener}s.
 */
public class NeedSslDialog extends JDialog implements Marker2 {
	static final Logger LOG = LogManager.getLogger(NeedSslDialog.class);
	private static final Font LABEL_FONT = UIManager.getFont("Label.font");
	private JButton reconnectButton, exitButton;
	/**
	 * Shared by every caller, so duplicate requests from different threads see the same map. Each
	 * request's listener replaces any earlier one for that connection type.
	 */
	final static Map<ConnectionType, LoginEventListener> dialogs = new ConcurrentHashMap<ConnectionType, LoginEventListener>();

	public static void displayDialog(final Window parent, final LoginEventListener loginEventListener, final ConnectionType connType) {
		final boolean isActive = LauncherProperties.isActive();
		LOG.info("NeedSslDialog.show() [connectionType={}].", connType);
		// The put happens before the check, so later requests still update the stored listener. A
		// second FIX request sees a non-null previous value, and an API request arriving after a
		// FIX one leaves size at 2; both return without building another dialog.
		if (dialogs.put(connType, loginEventListener) != null || dialogs.size() > 1) return; // The dialog has already been requested.
		// Bringing the parent forward first lets the owned dialog appear on top of it.
		if (isActive && parent != null) parent.toFront();

		final NeedSslDialog dialog;
		// A JFrame or JDialog owner is used only while the launcher is active. An inactive
		// launcher, a null parent or any other Window type falls through to an ownerless dialog
		// and logs the error below.
		if (isActive && parent instanceof JFrame)
			dialog = new NeedSslDialog((JFrame)parent);
		else if (isActive && parent instanceof JDialog)
			dialog = new NeedSslDialog((JDialog)parent);
		else {
			LOG.error("Unknown parent window type for Need SSL dialog:" + parent);
			dialog = new NeedSslDialog();
		}
		dialog.initLayout();
	}
	
	private NeedSslDialog(Dialog owner) throws HeadlessException {
		super(owner);
	}

	private NeedSslDialog(Frame owner) throws HeadlessException {
		super(owner);
	}
	
	private NeedSslDialog() throws HeadlessException {
		super();
	}

	private void initLayout() {
		// Being modal, the setVisible(true) call at the end blocks until the dialog is hidden, so
		// displayDialog returns only after the user has answered.
		setModal(true);
		setResizable(false);
		// Closing is routed through WindowCloseListener instead of disposing directly, so the
		// close button takes the same path the code chooses for cancelling.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(Messages.get("Use_SSL_encryption"));
		ComponentHelper.bindCancelAction(this, new CloseActionListener(this));
		addWindowListener(new WindowCloseListener(this));

		// build layout
		JPanel panel = new JPanel();
		
		BoxLayout paneLayout = new BoxLayout(panel, BoxLayout.X_AXIS); 
		panel.setLayout(paneLayout);

		JPanel iconPanel = new JPanel(new BorderLayout());
		KeyboardIcons icon = KeyboardIcons.NEED_SSL;
		JLabel iconLabel = new JLabel(icon.getIcon());
		iconPanel.add(iconLabel, BorderLayout.NORTH);
		panel.add(iconPanel);
		panel.add(ComponentHelper.createDefaultGap());
		JPanel messagePanel = buildMessagePanel();
		panel.add(messagePanel);
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(panel);

		// pack() sizes the window from its content. It must run before centring, or centerWindow
		// would work from a zero size.
		pack();

		// Asking for focus here makes the reconnect button the default choice once the window is
		// shown.
		reconnectButton.requestFocusInWindow();

		StringUtils.centerWindow(this);
		
		setVisible(true);
	}

	/**
	 * Stacks the message above a horizontal row that holds the reconnect button, a gap and the
	 * exit button.
	 */
	private JPanel buildMessagePanel() {
		final boolean isSupressed = LauncherProperties.isSuppressed();
		
		JTextArea txtMessage = new JTextArea(Messages.get("SSL_Required_Message"));
		txtMessage.setEditable(false);
		txtMessage.setFocusable(false);
		// These settings make the text area look like label text while keeping any line breaks in
		// the message.
		txtMessage.setCursor(null);
		txtMessage.setOpaque(false);
		txtMessage.setBorder(null);
		
		// The label font and the two action buttons are set up only when the launcher is not
		// suppressed.
		if (!isSupressed) {
			// UIManager can return null for a key the current look and feel lacks; in that case
			// the text area keeps its own font.
			if (LABEL_FONT != null) {
				txtMessage.setFont(LABEL_FONT);
			}

			reconnectButton = new ReconnectWithSslAction(this, Messages.get("Reconnect_using_SSL"));
			exitButton = new TerminateLoginAction(this, Messages.get("Exit_Application"));
		}
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(reconnectButton);
		buttonPanel.add(ComponentHelper.createDefaultGap());
		buttonPanel.add(exitButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(txtMessage);
		panel.add(ComponentHelper.createButtonGap());
		panel.add(buttonPanel);
		
		return panel;
	}
	
	/** Calls {@link #displayDialog(Window, LoginEventListener, ConnectionType)} through {@link ProgramUtils#runLater}. */
	public static void displayForApi(Window parent, ApiConnection controller, AuthSession authSession) {
		// The prompt is deferred through ProgramUtils.invokeLater, and an SslPromptHandler
		// wrapping the connection and session serves as the listener recorded for API.
		ProgramUtils.invokeLater(() -> displayDialog(parent, new SslPromptHandler(controller, authSession), ConnectionType.API));
	}

    /**
     * Keys of the dialogs map, so at most one listener is held per kind of connection.
     */
    public enum ConnectionType
    {
        FIX, API
    }
}
