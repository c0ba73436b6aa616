/*
 * Static toolkit of Swing building blocks; the private constructor keeps it from being created. It
 * makes transparent labels, read-only word-wrapping text areas, HTML panes, flow-layout wrapper
 * panels and hover borders. paintCentered draws a hint string directly onto a text component's
 * area with Graphics2D, filling the background first and then restoring the graphics color.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;

import obtator.jtscomponents.plaf.Alignment;
import obtator.jtscomponents.plaf.MnemonicTextPainter;
import obtator.jtscomponents.plaf.StyledText;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.trader.common.tag.BundleTag;

public class ComponentFactory extends ComponentHelper {

  private ComponentFactory() {
   }

    public static void paintCentered(Graphics2D g, JTextComponent component, String text) {
      // posVert 2 equals SwingConstants.LEFT, so the text starts 4 pixels from the left edge;
      // centered true also repaints the caret over the text.
      paintText(g, component, text, true, 4, 2);
    }

  public static StyledText createStyledText(final String string) {
    return createStyled(string);
  }

  private static StyledText createStyled(final String string) {
    return createStyled(string, Alignment.DEFAULT);
  }
  private static StyledText createStyled(final String string, final Alignment alignment) {
    return new StyledText(string, alignment);
  }

  /**
   * posHor is used only for left alignment, and any posVert other than LEFT or RIGHT leaves x at
   * 0; the whole component area is first filled with its background, so earlier painting is
   * covered.
   */
  private static void paintText(Graphics2D g, JTextComponent component, String text, boolean centered, int posHor,
      int posVert) {
    Color bkgOld = g.getColor();
    Rectangle bounds = new Rectangle(component.getSize());
    g.setColor(component.getBackground());
    g.fill(bounds);
    if (component.isEnabled()) {
      g.setColor(Color.GRAY);
    } else {
      g.setColor(component.getDisabledTextColor());
    }

    Rectangle2D rect = g.getFont().getStringBounds(text, g.getFontRenderContext());
    int x = 0;
    // posVert selects left alignment at posHor or right alignment
    if (posVert == SwingConstants.LEFT) {
      x = posHor;
    } else if (posVert == SwingConstants.RIGHT) {
      // Right alignment puts the text's end at the right edge: width 100 and text width 37.6 give
      // x = 100 - 37 = 63.
      x = bounds.width - (int) Math.floor(rect.getWidth());
    }
    double y = 0;
    // The text height less 5 approximates the baseline; with height 20 and text height 15, diff =
    // 20 - 10 = 10 and y = 10 + 5 = 15, but with height 8, diff = -2 and the baseline falls back
    // to 8 * 0.75 = 6.
    double diff = bounds.getHeight() - (rect.getHeight() - 5);
    if (diff > 0) {
      y = (rect.getHeight() - 5) + diff / 2;
    } else {
      y = (bounds.height * 0.75);
    }

    // center text vertically when it fits
    MnemonicTextPainter.drawString(g, text, x, (int) Math.round(y));

    if (centered) {
      // The caret is painted only when one is installed, so a component without a caret still gets
      // its text.
      if (component.getCaret() != null) {
        component.getCaret().paint(g);
      }
    }
    // Only the color is restored; the fill and text leave no other lasting change to the caller's
    // Graphics.
    g.setColor(bkgOld);
  }

  public static JLabel createLabel(String text, Font font, Color color) {
    final JLabel priceLabel = new JLabel(text);
    ComponentHelper.protectFont(priceLabel);
    priceLabel.setFont(font);
    priceLabel.setForeground(color);
    priceLabel.setOpaque(false);
    // An alignmentX of 0.5 centers the label horizontally in a BoxLayout column, and non-opaque
    // lets the parent background show through.
    priceLabel.setAlignmentX(0.5F);
    return priceLabel;
  }

  /** The launcher look of a button: small margin, no focus rectangle. */
  public static void decorate(AbstractButton button) {
    button.setMargin(BUTTON_MARGIN);
    button.setFocusPainted(false);
  }

  public static JComponent createPlaceholder() {
    return new GradientSeparatorPanel();
  }

  public static JTextArea createTextArea(final String text, final int columns) {
    // The columns value sets the preferred width, and line wrap breaks lines at word boundaries;
    // the area cannot be edited or focused and is transparent.
    JTextArea ta = new JTextArea(text);
    ta.setColumns(columns);
    ta.setEditable(false);
    ta.setFocusable(false);
    ta.setLineWrap(true);
    ta.setWrapStyleWord(true);
    ta.setOpaque(false);
    return ta;
  }

  public static JTextPane createTagPane(final BundleTag tag) {
    return createHtmlPane(tag.getDisplayName());
  }

  public static JTextPane createHtmlPane(String htmlStr) {
    final JTextPane htmlPane = new JTextPane();
    final HTMLEditorKit kit = new HTMLEditorKit();
    // The HTML kit must be installed before setText, because setting an editor kit replaces the
    // document and would drop text set earlier.
    htmlPane.setEditorKit(kit);
    htmlPane.setEditable(false);
    htmlPane.setFocusable(false);
    htmlPane.setBorder(null);
    htmlPane.setOpaque(false);
    // display CSS
    htmlPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    htmlPane.setText(htmlStr);
    return htmlPane;
  }

  public static JPanel wrapInPanel(JComponent component) {
    // The component keeps its preferred size inside a transparent, center-aligned FlowLayout
    // panel.
    return createPanel(component, FlowLayout.CENTER);
  }

  public static JPanel createPanel(JComponent component, int alignment) {
    final JPanel p = new JPanel(new FlowLayout(alignment));
    p.setOpaque(false);
    p.add(component);
    return p;
  }

  public static void addHoverBorder(JComponent component, ActionListener click) {
    // The 1-pixel empty border matches the width of the 1-pixel line border, so swapping between
    // them does not shift the layout; the accent color is read once, at this call.
    final Border loseBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    final Border hoverBorder = BorderFactory.createLineBorder(ThemeManager.currentSecondaryPallet().accent());
    component.setBorder(loseBorder);
    component.addMouseListener(new BorderSwapMouseAdapter(click, hoverBorder, loseBorder, component));
  }

}
