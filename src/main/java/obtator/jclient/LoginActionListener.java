/*
 * Starts a login when the login action fires, after a series of checks on the owner window.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jauthentication.StringCodec;

class LoginActionListener implements ActionListener {
  final BaseLoginWindow owner;

  LoginActionListener(BaseLoginWindow owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    int[] guard = ManagedDialog.getGuardState();
    boolean missing = owner.isMissingCredentials();
    // With a null guard state, the first failed check stops the login: missing credentials, a user
    // name longer than StringCodec.mask characters, or a disabled login button. The first two
    // checks each have their own handler.
    if (guard == null) {
      if (missing) {
        owner.onMissingCredentials();
        return;
      }

      if (owner.getLoginSettings().getUserName().length() > StringCodec.mask) {
        owner.onLongUsername();
        return;
      }

      if (!owner.getLoginButton().isEnabled()) {
        return;
      }
    } else if (!missing) {
      return;
    }

    // The busy indicator is started before the connection is set up, so it shows for the whole
    // login.
    owner.busyIndicator.start();
    // The server to use is settled before the login starts: region or default, then SSL.
    owner.applyConnection(false, null);
    owner.onUseSsl();
    owner.onLogin();
  }
}
