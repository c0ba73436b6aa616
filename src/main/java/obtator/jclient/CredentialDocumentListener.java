/*
 * Refreshes the credentials panel's login button on every kind of document change (insert, remove
 * or attribute change), so the button follows the text as it is edited.
 */
package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class CredentialDocumentListener implements DocumentListener {
  final CredentialsPanel owner;

  CredentialDocumentListener(CredentialsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void removeUpdate(DocumentEvent event) {
    owner.updateLoginButton();
  }

  @Override
  public void insertUpdate(DocumentEvent event) {
    owner.updateLoginButton();
  }

  @Override
  public void changedUpdate(DocumentEvent event) {
    owner.updateLoginButton();
  }
}
