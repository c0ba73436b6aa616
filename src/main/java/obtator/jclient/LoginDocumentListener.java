/*
 * Re-runs the login window's input validation and then its state refresh on any document change.
 * The order matters: the refreshed state reflects the newly validated input.
 */
package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class LoginDocumentListener implements DocumentListener {
  final BaseLoginWindow owner;

  LoginDocumentListener(BaseLoginWindow owner) {
    this.owner = owner;
  }

  @Override
  public void removeUpdate(DocumentEvent doc) {
    owner.validateInput();
    owner.refreshState();
  }

  @Override
  public void insertUpdate(DocumentEvent doc) {
    owner.validateInput();
    owner.refreshState();
  }

  @Override
  public void changedUpdate(DocumentEvent doc) {
    owner.validateInput();
    owner.refreshState();
  }
}
