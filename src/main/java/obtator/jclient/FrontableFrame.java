/*
 * Routes setVisible and toFront through the shared DelegatingWindowGroup instead of acting on this
 * frame alone. internalSetVisible and internalToFront call JFrame directly and so bypass those
 * overrides. toFrontJts hands the group a SecondaryToFrontTask created for this frame at
 * construction.
 */
package obtator.jclient;

import javax.swing.JFrame;

import obtator.jutils.DelegatingWindowGroup;

public abstract class FrontableFrame extends JFrame implements IToFrontAsGroupWindow {
   private final Runnable toFrontRunnable;

   @Override
   public boolean isMinimized() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      // Bit 1 of the extended state is Frame.ICONIFIED.
      boolean minimized = (this.getExtendedState() & 1) == 1;
      if (!guarded) {
         return minimized;
      } else {
         return minimized;
      }
   }

   protected FrontableFrame() {
      this.toFrontRunnable = new SecondaryToFrontTask(this);
   }

   protected FrontableFrame(String title) {
      super(title);
      this.toFrontRunnable = new SecondaryToFrontTask(this);
   }

   @Override
   public final void setVisibleJts(boolean visible) {
      this.internalSetVisible(visible);
   }

   @Override
   public final void toFrontJts() {
      DelegatingWindowGroup.bringToFront(this, this.toFrontRunnable);
   }

   @Override
   public void setVisible(boolean visible) {
      DelegatingWindowGroup.INSTANCE.setVisible(this, visible);
   }

   @Override
   public void toFront() {
      DelegatingWindowGroup.INSTANCE.toFront(this);
   }

   @Override
   public void internalSetVisible(boolean visible) {
      super.setVisible(visible);
   }

   @Override
   public void internalToFront() {
      super.toFront();
   }
}
