/*
 * Shows a two-option toggle on the login window whose unselected text and selected background come
 * from modern look-and-feel keys in UIManager. The selected text turns white when the owning
 * window uses a dark background. The option labels appear only while LoginDialogsMgr is enabled.
 */
package obtator.jclient;

import java.awt.Color;

import javax.swing.UIManager;

import obtator.jtscomponents.ToggleButtonPanel;

class ThemedField extends ToggleButtonPanel {
   final BaseLoginWindow owner;

   ThemedField(BaseLoginWindow owner, String first, String second) {
      super(first, second);
      this.owner = owner;
   }

   @Override
   protected Color getUnselectedForeground() {
      return UIManager.getColor("ModerngrayText.foreground03");
   }

   @Override
   protected Color getSelectedBackground() {
      return UIManager.getColor("ModernLoginTradingMode.foreground");
   }

   @Override
   protected Color getSelectedForeground() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      if (!guarded) {
         // On a dark background the selected text is white; otherwise the toggle's default
         // selected foreground is kept.
         if (this.owner.usesDarkBackground()) {
            return Color.WHITE;
         }
      }

      return super.getSelectedForeground();
   }

   @Override
   protected boolean showsLabels() {
      return LoginDialogsMgr.isEnabled();
   }
}
