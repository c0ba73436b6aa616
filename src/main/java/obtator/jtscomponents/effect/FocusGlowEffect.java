/*
 * Paints a tinted halo around a focusable component, in an area that reaches 25 pixels beyond the
 * target on every side. setSize and setLocation grow and shift that area, and the paint methods
 * translate by the same 25 pixels so drawing lines up with the target. paintEffect renders the
 * target's focus shape with a FocusPainter into an offscreen image, then filters it, recolours it
 * through lookup tables, filters it again and cuts the original shape out. The result is cached
 * for opaque targets and dropped by reset, refresh and componentChanged.
 */
package obtator.jtscomponents.effect;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import obtator.jtscomponents.plaf.Theme;

public class FocusGlowEffect extends Effect
{
  public static final String DISABLE_FOCUS_GLOW_KEY = "DISABLE_FOCUS_GLOW";
  public static final String DISABLE_BLUR_KEY = "DISABLE_BLUR";
  public static final int GLOW_OPACITY = 100;
  private static final FocusPainter DEFAULT_PAINTER;
  private static final int GLOW_OFFSET = 25;
  private static final int LUT_SIZE = 256;
  private final BlurFilter blurFilter;
  private final BlurFilter tintFilter;
  /**
   * Four 256-entry tables for the red, green, blue and alpha bands, built from the constructor's
   * tint and used when the target sets no colour of its own.
   */
  private final short[][] colorTables = new short[4][];
  /**
   * Tables for colours read from the target's "FloatingFocus.color" property, built once per
   * distinct colour; nothing in this class removes entries.
   */
  private final Map<Color, short[][]> tablesByColor = new HashMap();
  private BufferedImage cachedImage = null;

  public FocusGlowEffect(Color tintColor, int blurA, int blurB, int blurC, int tintA, int tintB, int tintC)
  {
    super(100);
    buildLookupTables(tintColor, this.colorTables);
    this.blurFilter = new BlurFilter(blurA, blurB, blurC);
    this.tintFilter = new BlurFilter(tintA, tintB, tintC);
    setPadding(0, 0, 0, 0);
    setEnabled(false);
  }

  public FocusGlowEffect(Theme theme, int blurA, int blurB, int blurC, int tintA, int tintB, int tintC) {
    this(theme.secondaryPallet().focus(), blurA, blurB, blurC, tintA, tintB, tintC);
  }

  // Every pixel takes the given colour; alpha stays 0 only where the source was fully transparent.
  private void buildLookupTables(Color c, short[][] tables) {
    tables[0] = new short[256];
    tables[1] = new short[256];
    tables[2] = new short[256];
    tables[3] = new short[256];
    for (int i = 0; ; i++)
    {
      tables[0][i] = ((short)c.getRed());
      tables[1][i] = ((short)c.getGreen());
      tables[2][i] = ((short)c.getBlue());
      tables[3][i] = ((short)(i == 0 ? 0 : 255));
      if (i == 255)
        break;
    }
  }

  @Override
  public void reset()
  {
    this.cachedImage = null;
    super.reset();
  }

  @Override
  public void refresh()
  {
    this.cachedImage = null;
    super.refresh();
  }

  @Override
  protected void paintContent(Graphics g)
  {
    // Content is drawn 25 pixels in, matching where the target sits inside the enlarged area, and
    // the translation is undone afterwards so later painting keeps the caller's origin.
    g.translate(25, 25);
    super.paintContent(g);
    g.translate(-25, -25);
  }

  @Override
  protected void paintEffect(Graphics2D g2)
  {
    // No glow is drawn when the DISABLE_FOCUS_GLOW property is true, when the target is disabled
    // or unfocusable, or when it is a button with focus painting turned off.
    if (isGlowEnabled(getTarget()))
    {
      if (getTarget().isEnabled())
        if (getTarget().isFocusable())
        {
          if (getTarget() instanceof AbstractButton)
            if (!((AbstractButton)getTarget()).isFocusPainted())
              return;
        }
        else
          return;
      else {
        return;
      }
    }
    else
    {
      return;
    }
    // A cached glow is reused only for opaque targets
    if ((this.cachedImage == null) || !getTarget().isOpaque())
    {
      short[][] colorTable = this.colorTables;
      Color color;
      if ((getTarget() instanceof JComponent)) {
        color = (Color)((JComponent)getTarget()).getClientProperty("FloatingFocus.color");
        if (color != null) {
          colorTable = (short[][])this.tablesByColor.get(color);
          if (colorTable == null) {
            colorTable = new short[4][];
            buildLookupTables(color, colorTable);
            this.tablesByColor.put(color, colorTable);
          }
        }
      }
      // The image is sized to the whole effect area, target plus both margins.
      this.cachedImage = getGraphicsConfiguration().createCompatibleImage(getWidth(), getHeight(), 3);

      Graphics2D buffer = this.cachedImage.createGraphics();
      buffer.setFont(getTarget() != null ? getTarget().getFont() : getFont());
      buffer.clipRect(0, 0, this.cachedImage.getWidth(), this.cachedImage.getHeight());
      // Shifting by the margin makes the painter, which draws in target coordinates, land inside
      // the margin.
      buffer.translate(25, 25);

      FocusPainter currentPainter = getFocusPainter();
      if (currentPainter != null)
        currentPainter.paint(buffer, getTarget());
      else {
        DEFAULT_PAINTER.paint(buffer, getTarget());
      }
      buffer.dispose();

      if (!isBlurDisabled(getTarget()))
      {
        BufferedImage blurred = getGraphicsConfiguration().createCompatibleImage(getWidth(), getHeight(), 3);
        this.blurFilter.filter(this.cachedImage, blurred);

        // Each band is looked up separately: RGB always becomes the chosen colour, alpha 0 stays 0
        // and any other alpha, say 37, becomes 255, turning the filtered spread into a solid
        // tinted silhouette.
        LookupOp lookupOp = new LookupOp(new ShortLookupTable(0, colorTable), null);
        lookupOp.filter(blurred, blurred);

        this.tintFilter.filter(blurred, blurred);

        // Cut the original shape out so only the glow around it remains
        Graphics2D buffer2 = blurred.createGraphics();
        buffer2.setComposite(AlphaComposite.DstOut);
        buffer2.drawImage(this.cachedImage, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);
        this.cachedImage = blurred;
      }
    }

    // When blur is disabled this draws the painted focus shape itself, with no recolouring or
    // cutout.
    g2.drawImage(this.cachedImage, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);
  }

  private boolean isBlurDisabled(Component c)
  {
    if ((c instanceof JComponent)) {
      Boolean disabled = (Boolean)((JComponent)c).getClientProperty("DISABLE_BLUR");
      return disabled != null && disabled;
    }
    return false;
  }

  private boolean isGlowEnabled(Component c) {
    if ((c instanceof JComponent)) {
      Boolean disabled = (Boolean)((JComponent)c).getClientProperty("DISABLE_FOCUS_GLOW");
      return disabled == null || !disabled;
    }
    return true;
  }

  @Override
  public void setSize(int w, int h)
  {
    // A 100x30 target yields a 150x80 effect area, and setLocation(10, 10) places it at (-15,
    // -15), keeping the target centred.
    super.setSize(w + 50, h + 50);
  }

  @Override
  public void setLocation(int x, int y)
  {
    super.setLocation(x - 25, y - 25);
  }

  @Override
  public void componentChanged(ComponentEvent ce)
  {
    // A change reported for the target drops the cached image so the next paint rebuilds it at the
    // new geometry.
    this.cachedImage = null;
    super.componentChanged(ce);
  }

  static
  {
    DEFAULT_PAINTER = FocusPainters.DEFAULT;
  }
}
