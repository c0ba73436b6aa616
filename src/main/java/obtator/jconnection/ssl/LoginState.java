/*
 * Asks the user, once per untrusted-certificate failure, whether to continue, and returns the
 * answer. It finds an SslErrorInfo in the failure's causes, wraps it in a LoginState and shows the
 * modal dialog on the event thread, waiting until it closes. The dialog reports through the shared
 * accepted flag, which starts false.
 */
package obtator.jconnection.ssl;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import obtator.jutils.StringUtils;

/**
 * The user's decision on one untrusted server certificate.
 */
public class LoginState {
    /**
     * Atomic, so a value set on the event thread is seen by the waiting caller; any exit without
     * acceptance counts as refusal.
     */
    final AtomicBoolean accepted = new AtomicBoolean(false);
    final SslErrorInfo target;

    LoginState(SslErrorInfo target) {
        this.target = target;
    }

    /**
     * If the failure was an untrusted certificate, asks the user in the modal dialog whether to
     * continue. Returns true when the user accepted; the decision is remembered for this run.
     */
    public static boolean askToContinue(final Window parent, final Exception failure) {
        SslErrorInfo info = StringUtils.findCause(failure, SslErrorInfo.class);
        if (info == null) {
            // Failures other than untrusted certificates get no dialog and are refused at once.
            return false;
        }
        final LoginState state = new LoginState(info);
        Runnable show = () -> new AcceptingUntrustedDialog(state, parent, failure).setVisible(true);
        try {
            // invokeAndWait cannot be called from the event thread itself, so the dialog is then
            // shown directly.
            if (SwingUtilities.isEventDispatchThread()) {
                show.run();
            } else {
                // Blocks until the modal dialog closes.
                SwingUtilities.invokeAndWait(show);
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt status; the answer so far, false unless already accepted, is
            // returned.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            LoginLogs.LOG.error("Untrusted connection dialog failed", e.getCause());
        }
        return state.accepted.get();
    }
}
