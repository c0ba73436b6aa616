/*
 * Label that paints its ad image at a quarter of its size times the container scale, so a 1200 by
 * 1000 image at scale 1 fills a 300 by 250 cell.
 */
package obtator.feature.welcome.ads;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JLabel;

class ScaledImageLabel extends JLabel {
  final Image image;
  final AdImageContainer container;

  ScaledImageLabel(AdImageContainer container, Icon icon, Image image) {
    super(icon);
    this.container = container;
    this.image = image;
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    AffineTransform at = AffineTransform.getScaleInstance(
      0.25 * container.scale,
      0.25 * container.scale);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
      RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    // Drawing at the origin without calling super replaces the label's own icon painting.
    g2d.drawImage(image, at, null);
  }
}
