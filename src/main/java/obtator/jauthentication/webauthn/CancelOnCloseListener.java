/*
 * WindowAdapter on the passkey dialog that tries to finish the shared future with a cancelled
 * result when the user closes the window.
 */
package obtator.jauthentication.webauthn;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;

/**
 * Closing the passkey browser dialog cancels the authentication; completing the future disposes
 * the dialog.
 */
class CancelOnCloseListener extends WindowAdapter {

    private final PasskeyAuthenticator2 owner;
    private final CompletableFuture<PasskeyResult> future;
    private final JDialog dialog;

    CancelOnCloseListener(PasskeyAuthenticator2 owner, CompletableFuture<PasskeyResult> future, JDialog dialog) {
        this.owner = owner;
        this.future = future;
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        PasskeyAuthenticator2.LOGGER.info("Passkey dialog closed by the user");
        // When complete succeeds, disposal is left to whatever reacts to the future. When the
        // future already had a result, the dialog is disposed here so the window still closes.
        if (!future.complete(PasskeyResult.cancelled())) {
            dialog.dispose();
        }
    }
}
