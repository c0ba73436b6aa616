/*
 * Paints a splash window's root pane. When ManagedDialog's guard state is null and the owner has a
 * splash image, the image is stretched over the whole pane. If the owner also has a logo image,
 * the logo and the tagline are drawn on top of it. Otherwise the pane is filled with the owner's
 * background colour. Both paths end with the normal root pane painting.
 */
package obtator.jclient;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JRootPane;

import obtator.jtscomponents.plaf.MnemonicTextPainter;

class BackgroundRootPane extends JRootPane {
  final SplashScreen owner;

  BackgroundRootPane(SplashScreen owner) {
    this.owner = owner;
  }

  @Override
  protected void paintComponent(Graphics g) {
    int[] guard = ManagedDialog.getGuardState();
    if (guard == null) {
      if (SplashScreen.getSplashImage(owner) != null) {
        g.drawImage(SplashScreen.getSplashImage(owner), 0, 0, getWidth(), getHeight(), null);
        if (owner.image != null) {
          // logo with the message text below it
          Graphics2D g2 = (Graphics2D) g;
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          // The logo starts a quarter of the way down the pane and 32 pixels from the left edge.
          int logoY = getHeight() / 4;
          g.drawImage(owner.image, 32, logoY, null);
          g.setFont(owner.font);
          g.setColor(Color.LIGHT_GRAY);
          int logoWidth = owner.image.getWidth(null);
          // Worked example: a 200-pixel logo, a scaled splash width of 600 and a scale factor of 1
          // give 200 + (600 - 200) / 2 - 16 = 384 as the text width.
          int textWidth = logoWidth + (SplashScreen.scaledWidth() - logoWidth) / 2
              - (int) (16.0F * SplashScreen.scale.getFactor());
          MnemonicTextPainter.drawText(g2, owner.tagline, textWidth, 32,
              logoY + owner.image.getHeight(null) + 2 * g.getFontMetrics().getHeight());
          // Antialiasing is reset so later painting with the same Graphics is not affected.
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
        super.paintComponent(g);
        return;
      }
      // With no image, the pane is filled with the background colour below.
      setOpaque(false);
    }

    if (SplashScreen.getBackgroundColor(owner) != null) {
      g.setColor(SplashScreen.getBackgroundColor(owner));
    }
    // If the owner has no background colour, the fill uses whatever colour the Graphics already
    // holds.
    g.fillRect(0, 0, getWidth(), getHeight());
    super.paintComponent(g);
  }
}
