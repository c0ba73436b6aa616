/*
 * Shows a centered label drawn with the 3D label UI and keyboard-style colors, optionally holding
 * a KeyStroke2 whose display text it shows.
 */
package obtator.jclient;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.LabelUI;

import obtator.jtable.basic.Ui3dComponent;
import obtator.jtable.basic.ui3d.Label3dUI;

class ThemedLabel extends JLabel implements Ui3dComponent {
   private KeyStroke2 model;

   public KeyStroke2 getModel() {
      return this.model;
   }

   public ThemedLabel(KeyStroke2 model) {
      // Shows the key's display text, with false passed to getDisplayText; alignment 0 is
      // SwingConstants.CENTER.
      super(model.getDisplayText(false));
      this.model = model;
      this.setHorizontalAlignment(0);
   }

   public ThemedLabel() {
      this.setHorizontalAlignment(0);
   }

   @Override
   public void setUI(LabelUI ui) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      // Whatever UI is passed in is ignored and a new Label3dUI is installed, so each
      // look-and-feel change keeps the 3D style and reapplies the colors below.
      super.setUI(new Label3dUI());
      Color background = UIManager.getColor("ModernonScreenKeyboard.background");
      if (!guarded) {
         // A fixed color stands in when the theme defines no ModernonScreenKeyboard.background,
         // and the border is a one-pixel line in a darker shade of that background.
         if (background == null) {
            background = new Color(153, 204, 255);
         }

         this.setBorder(BorderFactory.createLineBorder(background.darker(), 1));
         this.setBackground(background);
         this.setForeground(UIManager.getColor("ListItemHeader.foreground"));
      }
   }

   @Override
   public boolean is3dStyled() {
      return true;
   }
}
