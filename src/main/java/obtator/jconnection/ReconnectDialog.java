/*
 * Asks the user whether to reconnect or close after a connection loss and reports the answer to a
 * `ConnectionListener`. A single static `JOptionPane` is wrapped in a `MessageDialog` that is
 * created on first use and reused; only the pane's message changes from call to call. If that
 * dialog is still visible, a new call logs and returns without calling the listener. The payload
 * read after `setVisible` decides between `onReconnect` and `onClose`.
 */
package obtator.jconnection;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.ManagedWindow;
import obtator.jutils.MessageDialog;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;

@SuppressWarnings("serial")
public class ReconnectDialog extends JDialog implements ManagedWindow {

    private static final Logger logger = LogManager.getLogger(ReconnectDialog.class);
    /**
     * Tags rather than strings, so the chosen value can be matched back by its key; RECONNECT is
     * the default option.
     */
    private static final Object[] options = new Object[]{
            MessageTags.RECONNECT,
            MessageTags.CLOSE};
    /**
     * Shared by every call; `showReconnectDialog` rewrites its message before each display.
     */
    private static final JOptionPane optionPane = new JOptionPane(MessageTags.RECONNECT_MESSAGE.getDisplayName(),
            JOptionPane.ERROR_MESSAGE,
            JOptionPane.YES_NO_OPTION,
            null,
            options,
            options[0]);
    /**
     * Created lazily on the first unsuspended call and never reset to null in this class.
     */
    private static MessageDialog dialog;

    private ReconnectDialog(final Window parent) {
        super(parent);
    }

    public static void showReconnectDialog(final Window owner, final ConnectionListener listener, final boolean alwaysShow) {
        final boolean suspended = ShutdownAction.isSuspended();
        logger.info(MessageTags.RECONNECT_MESSAGE.getDisplayName());

        if (suspended || (owner != null)) {
            owner.toFront();
        }

        MessageDialog current = dialog;
        if (!suspended) {
            // Created only once, so every later call reuses the same dialog and option pane.
            if (dialog == null) {
                dialog = MessageDialog.showPane(optionPane, owner, MessageTags.RECONNECT_TITLE.getDisplayName(), true, false);
            }
            current = dialog;
        }

        // A dialog that is still visible means the previous prompt has not finished; in the
        // unsuspended path the call returns without notifying the listener.
        boolean showSecondary = current.isVisible();
        if (!suspended) {
            if (showSecondary) {
                logger.info("New reconnect dialog is shown before last one is fully disposed");
                return;
            }
            // `alwaysShow` picks the secondary message; when suspended, the primary message is set
            // in every case.
            showSecondary = alwaysShow;
        }

        if (showSecondary) {
            optionPane.setMessage(MessageTags.RECONNECT_MESSAGE_SECONDARY.getDisplayName());
            if (suspended) {
                optionPane.setMessage(MessageTags.RECONNECT_MESSAGE.getDisplayName());
            }
        } else {
            optionPane.setMessage(MessageTags.RECONNECT_MESSAGE.getDisplayName());
        }
        // Repacked because the two messages can need different sizes.
        dialog.pack();
        dialog.setVisible(true);

        final Object value = dialog.buildLoginResult().getPayload();

        // Any payload that is not a BundleTag, including null, leads to `onClose`; a tag whose key
        // equals RECONNECT's leads to `onReconnect`.
        boolean reconnect = value instanceof BundleTag;
        if (!suspended) {
            if (!reconnect) {
                listener.onClose();
                return;
            }
            reconnect = MessageTags.RECONNECT.getKey().equals(((BundleTag) value).getKey());
        }
        if (reconnect) {
            listener.onReconnect();
            if (!suspended) {
                return;
            }
        }

        listener.onClose();
        if (suspended) {
            listener.onClose();
        }
    }

    /**
     * Hide dialog when disposed
     */
    @Override
    public void dispose() {
        setVisible(false);
        super.dispose();
    }
}
