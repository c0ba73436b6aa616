/*
 * Re-lays out, repaints and packs the login window, then updates the panel's background image
 * unless the panel reports itself as alternate.
 */
package obtator.jclient;

class RefreshTask implements Runnable {
   final AbstractLoginPanel owner;

   RefreshTask(AbstractLoginPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      this.owner.loginWindow.revalidate();
      this.owner.loginWindow.repaint();
      // pack resizes the window to the preferred size produced by the revalidation above.
      this.owner.loginWindow.pack();
      AbstractLoginPanel panel = this.owner;
      if (guarded || panel.isNotAlternate()) {
         panel = this.owner;
         panel.updateBackgroundImage();
      }
   }
}
