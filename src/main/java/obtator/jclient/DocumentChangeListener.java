/*
 * Forwards every kind of document change (insertions, removals and attribute changes alike) to the
 * login window, so it recomputes its store-settings state after each edit.
 */
package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
   final LoginWindow owner;

   DocumentChangeListener(LoginWindow owner) {
      this.owner = owner;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.owner.updateStoreSettingsState();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.owner.updateStoreSettingsState();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.owner.updateStoreSettingsState();
   }
}
