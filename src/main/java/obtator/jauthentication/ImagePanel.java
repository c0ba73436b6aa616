/*
 * Shows one image centred in a panel and reports the image size as both preferred and minimum
 * size. The image is scaled through the owning login dialog unless its scale factor is 1, and a
 * null image becomes a blank 240x32 image. setImage, painting and both size getters lock the
 * panel, so painting never pairs an old image with a new size.
 */
package obtator.jauthentication;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import obtator.trader.common.ComponentHelper;

class ImagePanel extends JPanel {
  private BufferedImage image;
  private Dimension size;
  final LoginDialog owner;

  ImagePanel(LoginDialog owner, final BufferedImage image) {
    super();
    this.owner = owner;
    setImage(image);
  }

  synchronized void setImage(final BufferedImage image) {
    this.image =
        image == null ?
            new BufferedImage(240, 32, BufferedImage.TYPE_INT_RGB)
            : owner.scale == 1 ? image
                : ComponentHelper.scaleImage(
                image, owner.scaleSize(image.getHeight()));
    size = new Dimension(this.image.getWidth(), this.image.getHeight());
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    synchronized (this) {
      // A panel smaller than the image gives a negative offset, which clips the image evenly on
      // both sides.
      int x = (getWidth() - size.width) / 2;
      int y = (getHeight() - size.height) / 2;
      g.drawImage(image, x, y, this);
    }
  }

  @Override
  public synchronized Dimension getPreferredSize() {
    return size;
  }

  @Override
  public synchronized Dimension getMinimumSize() {
    return size;
  }

}
