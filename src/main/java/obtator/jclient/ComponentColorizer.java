/*
 * Paints a chosen background across a Swing component tree. pickColor returns either a
 * theme-dependent highlight or the secondary palette's background, and colorize walks the tree
 * from the given component. At each node it asks isColorizable whether to paint it and descend, so
 * a node that fails the test is skipped together with all of its descendants.
 */
package obtator.jclient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import trader.common.FixedColorComponent;
import obtator.jtscomponents.plaf.ThemeManager;

class ComponentColorizer {
   /**
    * Despite its name, this dark red is the highlight used while the dark theme is active;
    * ACTIVE_COLOR is the highlight for the light theme.
    */
   private static final Color INACTIVE_COLOR = new Color(68, 1, 1);
   private static final Color ACTIVE_COLOR = new Color(168, 129, 129);

   private ComponentColorizer() {
   }

   static final Color pickColor(boolean highlighted) {
      return highlighted ? currentColor() : defaultColor();
   }

   private static final Color currentColor() {
      return ThemeManager.isDark() ? INACTIVE_COLOR : ACTIVE_COLOR;
   }

   private static Color defaultColor() {
      return ThemeManager.currentSecondaryPallet().background();
   }

   // Applies the background to the component and, recursively, to its children
   static final void colorize(Component component, Color color) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      boolean colorizable = isColorizable(component);
      if (!guarded) {
         if (!colorizable) {
            return;
         }

         component.setBackground(color);
         // Painting continues into the children of any container, and JLabel and JCheckBox count
         // too, because every JComponent extends Container.
         colorizable = component instanceof Container;
      }

      if (!colorizable) {
         return;
      }

      for (Component child : ((Container)component).getComponents()) {
         colorize(child, color);
         if (guarded) {
            break;
         }
      }
   }

   private static boolean isColorizable(Component component) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      boolean banner = component instanceof SimulatedTradingBanner;
      if (!guarded) {
         // Banners and fixed-color components keep their own colors, and returning false here also
         // keeps colorize out of their children.
         if (banner || component instanceof FixedColorComponent) {
            return false;
         }

         // Plain AWT containers such as windows qualify, while among Swing components only the
         // five listed types are painted.
         if (component instanceof Container && !(component instanceof JComponent)) {
            return true;
         }

         return component instanceof JRootPane
            || component instanceof JLayeredPane
            || component instanceof JPanel
            || component instanceof JCheckBox
            || component instanceof JLabel;
      }

      return banner;
   }
}
