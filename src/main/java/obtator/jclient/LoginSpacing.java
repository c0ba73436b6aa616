/*
 * Sizes login layout gaps in multiples of the width of the letter N in the current Label.font, so
 * spacing grows with the font. scaledSize multiplies that width by a Size factor, and the strut
 * methods turn it into fixed Box struts. The Size overloads pass the size's factor on, either as a
 * multiplier or, for struts, as the character count.
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.UIManager;

import obtator.Dimens;

public class LoginSpacing {
   private static final JLabel SAMPLE_LABEL = new JLabel("N");

   /**
    * Example: with N 8 pixels wide, count 2 and m_size 1.5, the result is (int)(16 * 1.5) = 24.
    */
   public static int scaledSize(ModernLoginUIConstants.Size size, int count) {
      return (int)(charWidth(count) * size.m_size);
   }

   public static int charWidth(int count) {
      // The font is looked up on every call, so a font change in UIManager shows up in the next
      // measurement; the label only supplies font metrics.
      return SAMPLE_LABEL.getFontMetrics(UIManager.getFont("Label.font")).stringWidth("N") * count;
   }

   public static int scaledSize(ModernLoginUIConstants.Size size) {
      return scaledSize(size, 1);
   }

   // Large fonts (19 and up) get half the spacing
   public static Component verticalStrut(int count) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      // Example: with N 10 pixels wide and count 3 the strut is 30, or 15 when the font size is
      // 20.
      int width = charWidth(count);
      int strut = Dimens.getFontSize();
      if (!guarded) {
         if (strut >= 19) {
            width /= 2;
         }

         strut = width;
      }

      return Box.createVerticalStrut(strut);
   }

   public static Component verticalStrut(ModernLoginUIConstants.Size size) {
      // The size factor is truncated to int and used as the character count, so a factor of 1.5
      // counts as one character.
      return verticalStrut((int)size.m_size);
   }

   public static Component horizontalStrut(int count) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      int width = charWidth(count);
      int strut = Dimens.getFontSize();
      if (!guarded) {
         if (strut >= 19) {
            width /= 2;
         }

         strut = width;
      }

      return Box.createHorizontalStrut(strut);
   }

   public static Component horizontalStrut(ModernLoginUIConstants.Size size) {
      return horizontalStrut((int)size.m_size);
   }
}
