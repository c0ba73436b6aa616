package obtator.jauthentication.webauthn;

import com.teamdev.jxbrowser.js.JsAccessible;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import mivalia.DontObfuscateMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Callback from JavaScript to Java via JxBrowser bridge.
 */
public class PasskeyCallback {
    private static final Logger LOG = LogManager.getLogger(PasskeyCallback.class);

    private final JDialog dialog;
    private final CompletableFuture<PasskeyResult> completion;
    /**
     * Both the Java side and the script can try to finish. Only the first callback to flip this
     * flag completes the future and disposes the dialog; later ones only log.
     */
    private final AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Used only for the duplicate-attempt log. It is written after the flag is set, so a caller
     * that loses the race at that instant can log null.
     */
    private final AtomicReference<String> completedBy = new AtomicReference<>(null);

    public PasskeyCallback(JDialog dialog, CompletableFuture<PasskeyResult> completion) {
        this.dialog = dialog;
        this.completion = completion;
    }

    /**
     * Called by JavaScript when authentication succeeds.
     * Parses WebAuthn response and closes the dialog.
     */
    @JsAccessible @DontObfuscateMethod
    public void onSuccess(String json) {
        if (!tryComplete("SUCCESS")) {
            return;
        }
        LOG.info("WebAuthn authentication successful");
        // Parse errors don't throw here. parse turns them into a FAILURE result, so the future is
        // still completed.
        finish(PasskeyResult.parse(json));
    }

    /**
     * Called by JavaScript when authentication fails.
     * Closes the dialog with a failure result.
     */
    @JsAccessible @DontObfuscateMethod
    public void onFailure(String error) {
        if (!tryComplete("FAILURE")) {
            return;
        }
        LOG.warn("WebAuthn authentication failed: {}", error);
        finish(PasskeyResult.failure(error));
    }

    /**
     * Called by JavaScript when user cancels authentication.
     * Closes the dialog with a cancelled result.
     */
    @JsAccessible @DontObfuscateMethod
    public void onCancelled() {
        if (!tryComplete("CANCELLED")) {
            return;
        }
        LOG.info("WebAuthn authentication cancelled");
        finish(PasskeyResult.cancelled());
    }

    /**
     * Atomically attempts to acquire the completion lock.
     * 
     * @param by description of who is trying to complete (for logging)
     * @return true if this caller won the race, false if already completed
     */
    private boolean tryComplete(String by) {
        boolean won = completed.compareAndSet(false, true);
        if (!won) {
            LOG.warn("Duplicate completion attempt ignored. Already completed as: {}, attempted: {}", 
                    completedBy.get(), by);
            return false;
        }
        completedBy.set(by);
        return true;
    }

    private void finish(PasskeyResult result) {
        // Both steps run on the Swing event thread, whatever thread the bridge calls on. The
        // future completes before the dialog is disposed.
        SwingUtilities.invokeLater(() -> {
            completion.complete(result);
            dialog.dispose();
        });
    }
}
