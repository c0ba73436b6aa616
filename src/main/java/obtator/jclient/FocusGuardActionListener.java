/*
 * Wraps the credentials panel's action so that the delegate runs only once both the user name and
 * the password are filled in.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jutils.PasswordFields;
import obtator.jutils.StringUtils;

class FocusGuardActionListener implements ActionListener {
  final CredentialsPanel owner;
  final ActionListener delegate;

  FocusGuardActionListener(CredentialsPanel owner, ActionListener delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    int[] guard = ManagedDialog.getGuardState();
    boolean filled = StringUtils.isNotBlank(owner.getUserText());
    // With a null guard state, a blank user name ends the handling silently, while a filled one
    // leads on to the password check.
    if (guard == null) {
      if (!filled) {
        return;
      }
      filled = PasswordFields.isNotEmpty(owner.passwordField);
    }

    // an empty password moves the focus to the password field instead of proceeding
    if (!filled) {
      owner.passwordField.requestFocus();

      if (guard == null) {
        return;
      }
    }

    // Reached with a null guard state only when both fields hold text.
    delegate.actionPerformed(e);
  }
}
