/*
 * Toggles the login window between expanded and collapsed, then refreshes the more button. In the
 * compact layout nothing else happens. Otherwise the window is packed to its new size,
 * repositioned and has its layout refreshed, in that order.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleActionListener implements ActionListener {
   final AbstractLoginPanel owner;

   ToggleActionListener(AbstractLoginPanel owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      BaseLoginWindow window = this.owner.loginWindow;
      if (!guarded) {
         // A collapsed window expands, and an expanded one collapses.
         if (!window.isExpanded()) {
            this.owner.loginWindow.setExpanded(true);
            if (guarded) {
               window = this.owner.loginWindow;
               window.setExpanded(false);
            }
         } else {
            window = this.owner.loginWindow;
            window.setExpanded(false);
         }
      } else {
         window.setExpanded(false);
      }

      this.owner.updateMoreButton();
      AbstractLoginPanel panel = this.owner;
      if (!guarded) {
         if (panel.isCompactLayout()) {
            return;
         }

         // The window is packed first, so it already has its new size when adjustWindowPosition
         // runs.
         this.owner.loginWindow.pack();
         this.owner.adjustWindowPosition();
         panel = this.owner;
      }

      panel.loginWindow.refreshLayout();
   }
}
