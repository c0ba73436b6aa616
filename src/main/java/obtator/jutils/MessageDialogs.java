/*
 * Static entry points for message dialogs that all end in openDialogFull. When readInput is set or
 * isValidOptionType rejects the message type, it builds a MessageDialog, blocks until the user
 * answers and disposes it; otherwise it hands the request to the shared modal or modeless
 * DialogPresenter, which shows it later on the event thread. showOnEventThread lets other threads
 * run a request on the event thread and wait for that call, while show first runs
 * assertEventThread to check that the caller is already there.
 */
package obtator.jutils;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class to show simple message dialogs
 * 
 */
public class MessageDialogs {
    private static final Logger log = LogManager.getLogger(MessageDialogs.class);

    public static void show(Component parent, String message, int msgType) {
        MessageDialogs.assertEventThread();
        showDialog(parent, message, msgType);
    }
    
    public static void showInfo(Component parent, String message) {
        // Unlike show, this skips the event-thread assertion.
        showDialog(parent, message, JOptionPane.INFORMATION_MESSAGE);
    }
    
    public static void showDialog(Component parent, String message, int msgType) {
        MessageDialogs.openDialogWithOptions(parent, message, msgType, JOptionPane.DEFAULT_OPTION, null, false);
    }
    
    public static void showOnEventThread(Component parent, String message, int msgType) {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                // invokeAndWait blocks this thread until showDialog has run on the event thread;
                // an interruption or an exception thrown by the task is logged and swallowed.
                SwingUtilities.invokeAndWait(new ShowMessageTask(parent, message, msgType));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        } else {
            showDialog(parent, message, msgType);
        }
    }
    
    /**
     * Shows dialog, depending on message type. 
     */
    private static Object openDialogWithOptions(Component parent, String message, int msgType, 
                            int optionType, String initialSelectionValue, boolean readInput) {                                                                              
        return openDialogFull(parent, message, msgType, optionType, null, 
                                initialSelectionValue, readInput);
    }
    
    /**
     * Shows dialog, depending on message type.
     */
    private static Object openDialogFull(Component parent, String message, int msgType, 
                    int optionType, Object[] options, String initialSelectionValue, boolean readInput) {
        // Defaults to modal, so requests that reach the presenter branch from these callers go to
        // modalPresenter.
        return openDialogFull(parent, message, msgType, optionType, options, initialSelectionValue, readInput, true);
    }
    
    private static Object openDialogFull(Component parent, String message, int msgType, 
            int optionType, Object[] options, String initialSelectionValue, boolean readInput, 
            boolean modal) {
        Object optionValue = null;
        // Only this branch waits for and returns a user value; the presenter branches queue the
        // request, do not pass the options array on, and leave optionValue null.
        if (!MessageDialog.isValidOptionType(msgType) || readInput) {
            // shown here and waited for
            MessageDialog msgDialog = MessageDialog.showOptions(parent, message, msgType,
                    optionType, 
                    options, initialSelectionValue, readInput, modal);
            optionValue = msgDialog.showAndGetInput();
            msgDialog.dispose();
        } else if (modal) {
            DialogPresenter.modalPresenter.showWithOptions(parent, message, msgType, optionType,
                    initialSelectionValue, readInput);
        } else {
            DialogPresenter.modelessPresenter.showWithOptions(parent, message, msgType, optionType, initialSelectionValue,
                    readInput);
        }
        // an unset value counts as no input
        optionValue = (optionValue == JOptionPane.UNINITIALIZED_VALUE) ? null : optionValue;
        return optionValue;
    }

    /** Asserts that Swing event thread is used to call this method.
     */
    public static void assertEventThread() {
        // Calls made from the event thread pass without any effect.
        if (!SwingUtilities.isEventDispatchThread()) {
            ProgramUtils.assertFailed("this method should be called only from event dispatcher thread"); 
        }
    }
}
