/*
 * Builds a vertical Swing box (axis 1 is BoxLayout.Y_AXIS) of labels, separators and struts in
 * call order. Labels use the base font of CertificateFrame's theme, and bullet labels are counted.
 */
package obtator.jconnection.ssl;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;

class InfoBox extends Box
{
  private int labelCount;
  private final Font m_smallFont;

  public int getLabelCount()
  {
    return this.labelCount;
  }

  public InfoBox()
  {
    super(1);

    this.labelCount = 0;

    this.m_smallFont = CertificateFrame.getTheme().baseFont();
  }

  public JLabel addLabel(int diff, String text)
  {
    String[] values = Registry.getValues();

    JLabel label = new JLabel(text);
    if (values != null)
    {
      label.setAlignmentX(Component.LEFT_ALIGNMENT);
      if (diff != 0)
      {
        // The point size is the base size plus diff, so a 12-point base with diff -2 gives 10.
        // This path runs only when Registry.getValues() is non-null and diff is nonzero.
        label.setFont(this.m_smallFont.deriveFont((float) (this.m_smallFont.getSize() + diff)));
        if (values == null) label.setFont(this.m_smallFont);
      }
      else
      {
        label.setFont(this.m_smallFont);
      }
    }
    else
    {
      label.setFont(this.m_smallFont);
    }

    add(label);

    return label;
  }

  public JLabel addBulletLabel(String text)
  {
    // Only bullet labels are counted; addLabel leaves labelCount unchanged.
    this.labelCount += 1;

    return addLabel(0, "\u2022 " + text);
  }

  public void addDivider()
  {
    add(CertificateFrame.createSeparator());
  }

  public void addVerticalGap(int gap)
  {
    add(Box.createVerticalStrut(gap));
  }
}
