/*
 * Restyles the owner's message and note text panes whenever this panel's UI is refreshed, so both
 * panes follow a look-and-feel change.
 */
package obtator.jclient;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import obtator.jtscomponents.plaf.BaseTheme;

class ContentPanel extends JPanel {
   final BaseLoginWindow owner;

   ContentPanel(BaseLoginWindow owner) {
      this.owner = owner;
   }

   @Override
   public void updateUI() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      super.updateUI();
      // JPanel's constructor calls updateUI before owner is assigned, so the first call finds
      // owner null and skips the restyling.
      if (this.owner == null) {
         return;
      }
      JTextPane pane = this.owner.messagePane;
      // Each pane is restyled only if it has already been created.
      if (!guarded) {
         if (pane != null) {
            BaseTheme.updateTextPaneStyle(this.owner.messagePane, false);
         }

         pane = this.owner.notePane;
      }

      if (guarded || pane != null) {
         BaseTheme.updateTextPaneStyle(pane, false);
      }
   }
}
