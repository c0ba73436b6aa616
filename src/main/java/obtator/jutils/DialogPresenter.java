/*
 * Queues message-dialog requests onto the Swing event thread and reuses one open dialog per
 * presenter, appending later messages to it instead of opening another. Callers use show,
 * showWithOptions or enqueue; ShowOnEventThreadTask then calls showOnEventThread, which either
 * extends the current dialog or builds a new one and shows it, directly or through ShowDialogTask2
 * handed to Snoozer2 when the parent window has no size yet. The dialog field is shared with
 * ShowDialogTask2 and with close, which drops it once dismissing a message leaves it hidden.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeFactory;
import obtator.ji18n.Messages;
import obtator.jutils.thread.Snoozer2;

public class DialogPresenter {
    private static final Logger log = LogManager.getLogger(DialogPresenter.class);
    
    /**
     * Shared presenters: dialogs from the modal one block input to other windows while shown, and
     * those from the modeless one do not.
     */
    public static final DialogPresenter modalPresenter = new DialogPresenter(true);
    public static final DialogPresenter modelessPresenter = new DialogPresenter(false);

    private final boolean modal;
    /**
     * Null means the next request builds a fresh dialog rather than appending to an open one.
     */
    MessageDialog dialog = null;
	
    public DialogPresenter(boolean modal) {
        this.modal = modal;
    }
    
    public void show(Component parent, String message, int msgType) {
        showWithOptions(parent, message, msgType, JOptionPane.DEFAULT_OPTION, null, false);
    }
    
    public void showWithOptions(Component parent, String message, int msgType, int optionType, 
            String initialSelectionValue, boolean readInput) {
        enqueue(new MessageDialogConfig(parent, message, msgType, optionType, initialSelectionValue, readInput));
    }
    
    /**
     * Returns at once; the request is shown later on the event thread, so no user answer comes
     * back from here.
     */
    public void enqueue(final MessageDialogConfig request) {
        SwingUtilities.invokeLater(new ShowOnEventThreadTask(this, request));
    }

    public void close(String beginOfMessageToClose) {
        // Only a dialog that dismissMessage reports as handled and that is no longer visible is
        // detached; its listeners are removed so the discarded dialog keeps no reference back to
        // this presenter.
        if (dialog != null && dialog.dismissMessage(beginOfMessageToClose) && !dialog.isVisible()){
            // remove all listeners:
            for (WindowListener l : dialog.getWindowListeners()) {
                dialog.removeWindowListener(l);
            }
            dialog = null; // mark dialog discarded
        }
    }
    
    void showOnEventThread(final MessageDialogConfig request) {
        // While the server bridge reports itself active, requests are dropped without showing
        // anything.
        if (ServerBridgeFactory.getBridge().isActive()) {
            return;
        }
        // An open dialog absorbs the new message and its actions and is brought forward, so
        // repeated messages stack in one window.
        if (dialog != null) {
            // reuse existing dialog
            dialog.addMessageWithActions(
                    rejectedMessage(request.getMessage()),
                    request.getActions());
            dialog.toFront();
            return;
        }
        
        dialog = request.createDialog(modal);
        dialog.setModal(modal);
        dialog.addWindowListener(new ClearOnCloseListener(this));
        
        Component parent = request.getParent();
        // A zero width or height means the parent is not laid out yet, so centring against it now
        // would use an empty rectangle.
        if (parent instanceof Window
                && (request.getParent().getBounds().width == 0
                        || request.getParent().getBounds().height == 0)) {
            // the parent window has no size yet: delay showing the message dialog
            // so that it can be positioned in the middle of the parent
            Snoozer2.snoozeRepeatedly(50, new ShowDialogTask2(this, request));
        } else {
            finishShowing(request);
        }
    }
    
    /**
     * Handles final steps during displaying dialog 
     */
    final void finishShowing(final MessageDialogConfig request) {
        try {
            dialog.showAndGetInput();
        } catch (ArrayIndexOutOfBoundsException e) {
            log.info(request.toString());
            log.error(e.getMessage(), e);
        } 
    }
    
    public static String rejectedMessage(final String message) {
        // Only this exact text is replaced by the localized Rejected_exchange_is_invalid message;
        // any other text, including null, is returned unchanged.
        String result = "Rejected - Invalid value in field # 207";
        if (result.equals(message)) {
            result = Messages.get("Rejected_exchange_is_invalid");
        } else {
            result = message;
        }
        return result;
    }

}
