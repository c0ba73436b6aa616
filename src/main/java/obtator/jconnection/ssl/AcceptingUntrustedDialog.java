/*
 * Untrusted-connection dialog that, when the user accepts, sets the owning LoginState's accepted
 * flag, logs the choice and records the target's display name.
 */
package obtator.jconnection.ssl;

import java.awt.Window;

class AcceptingUntrustedDialog extends UntrustedConnectionDialog {
    final LoginState owner;

    AcceptingUntrustedDialog(LoginState owner, Window parent, Exception ex) {
        super(parent, ex);
        this.owner = (owner);
    }

    @Override
    protected void onSecurityExceptionAccepted() {
        owner.accepted.set(true);
        LoginLogs.LOG.info("User requested to continue login after SSL verification failure.");

        LoginLogs.getInstance().record(owner.target.getDisplayName());
    }
}
