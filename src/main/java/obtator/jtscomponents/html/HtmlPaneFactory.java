/*
 * Builds read-only, unfocusable JTextPanes that show HTML and act as clickable links. The
 * createLink overloads that take an ActionListener funnel into one method that calls newPane,
 * optionally adds a link colour rule and attaches a PaneClickListener with the caller's listener.
 * Panes created with limitSize get the factory's shared hierarchy listeners, which call resizePane
 * to fit the pane to its enclosing scroll pane or PaneContainer. All callers share one factory
 * instance and one measuring JLabel.
 */
package obtator.jtscomponents.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentHelper;

public class HtmlPaneFactory
{
  public static final String ACTION_HREF = "#action";
  private static final String LINK_RULE_FORMAT = "a { color: %s; }";
  private static final HtmlPaneFactory INSTANCE = new HtmlPaneFactory();
  /**
   * Reused for every measurement in resizePane, so each call overwrites its font and text.
   */
  private final JLabel label = new JLabel();
  final HierarchyBoundsListener boundsListener = new PaneBoundsListener(this);
  private final HierarchyListener hierarchyListener = new PaneHierarchyListener(this);

  public static HtmlPaneFactory getInstance() {
    return INSTANCE;
  }

  private HtmlPaneFactory()
  {
  }

  /**
   * Runs for any hierarchy change, such as being added or shown; hidden panes and other components
   * are ignored.
   */
  private void onHierarchyChanged(HierarchyEvent e) {
    Component c = e.getComponent();
    if ((c instanceof JTextPane))
      if (c.isVisible())
        resizePane((JTextPane)c);
  }

  public void resizePane(JTextPane c)
  {
    Point pos = null;
    int width = 0;

    // A scroll-pane ancestor takes priority: width is the viewport width less the right insets
    // between the pane and the viewport, and the position is measured in the viewport's view.
    JScrollPane sp = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, c);
    if (sp != null) {
      width = (int)((sp.getViewport().getWidth() - rightInsetBetween(c.getParent(), sp.getViewport())) * 1.0D);
      pos = SwingUtilities.convertPoint(c.getParent(), c.getLocation(), (Component)sp.getViewport().getView());
    }

    PaneContainer dlg = (PaneContainer)SwingUtilities.getAncestorOfClass(PaneContainer.class, c);
    // A PaneContainer supplies width and position only when there is no scroll pane, but it still
    // contributes content insets and relayout below.
    if (dlg != null)
      if (sp == null) {
        width = dlg.getAvailableSize().width;
        pos = SwingUtilities.convertPoint(c.getParent(), c.getLocation(), (Component)dlg);
      }
    int w;
    if ((width > 0) && (pos != null))
    {
      w = width - pos.x;
      int extra = 0;
      Border b = c.getBorder();
      if (b != null) {
        Insets i = c.getBorder().getBorderInsets(c);
        extra = i.left + i.right;
        w -= extra;
      }
      if (dlg != null) {
        Insets i = dlg.getContentInsets(c);
        w -= (i.left + i.right);
      }

      // Measure the single-line text to estimate how many wrapped lines it needs
      this.label.setBorder(null);
      this.label.setFont(c.getFont());
      this.label.setText(c.getText());
      Dimension ps = this.label.getPreferredSize();
      int srcWidth = ps.width; int srcHeight = ps.height;
      // Example: width 400, pos.x 20 and border insets 5 + 5 give w = 370; a label 900 wide then
      // needs ceil(900 / 370) = 3 lines, so the preferred size is 380 wide by three label heights.
      int lines = (int)Math.ceil((double)srcWidth / w);

      // The border width is added back because the preferred size includes the border, and size
      // and maximum size are pinned to the same value.
      c.setPreferredSize(new Dimension(w + extra, srcHeight * lines));
      c.setSize(c.getPreferredSize());
      c.setMaximumSize(c.getPreferredSize());
      // Inside a PaneContainer the container relays itself out and repaints; otherwise the pane
      // revalidates itself.
      if (dlg != null) {
        dlg.updateLayout();
        ((JComponent)dlg).repaint();
      }
      else
        c.revalidate();
    }
  }

  /**
   * Sums right insets of JComponent ancestors from parent upward, stopping before child; if child
   * is not an ancestor the walk reaches the top of the hierarchy.
   */
  private int rightInsetBetween(Component parent, Component child) {
    int result = 0;
    for (Component c = parent; 
      (c != null) && (c != child); 
      c = c.getParent())
    {
      if ((c instanceof JComponent))
        result += ((JComponent)c).getInsets().right;
    }
    return result;
  }

  public JTextPane createLink(String text, Color linkColor, ActionListener listener)
  {
    return createLink(text, UIManager.getFont("Label.font"), listener, true, true, false, linkColor);
  }

  /**
   * Colours links from the UIManager key read in applyLinkColor.
   */
  public JTextPane createLink(String text, ActionListener listener) {
    return createLink(text, UIManager.getFont("Label.font"), listener, true, true, true, null);
  }

  public JTextPane createLink2(String text, ActionListener listener)
  {
    return createLink(text, listener, true);
  }

  public JTextPane createLink(String text, ActionListener listener, boolean useAnchorTag)
  {
    return createLink(text, UIManager.getFont("Label.font"), listener, useAnchorTag);
  }

  public JTextPane createLink(String text, Font font, ActionListener listener, boolean useAnchorTag)
  {
    return createLink(text, font, listener, true, useAnchorTag, false, null);
  }

  public JTextPane createLink3(String text, ActionListener listener) {
    return createLink(text, UIManager.getFont("Label.font"), listener);
  }

  public JTextPane createLink(String text, Font font, ActionListener listener)
  {
    return createLink(text, font, listener, false, true, false, null);
  }

  /**
   * The MouseAdapter is attached directly, so there is no PaneClickListener and no link colour
   * rule.
   */
  public JTextPane createLink(String text, Font font, MouseAdapter listener) {
    JTextPane c = newPane(text, font, false, true);
    c.addMouseListener(listener);
    return c;
  }

  public JTextPane createLink(String text, Font font, ActionListener listener, boolean limitSize, boolean useAnchorTag, boolean useDefaultLinkColor, Color linkColor)
  {
    JTextPane c = newPane(text, font, limitSize, useAnchorTag);
    // The default-colour flag wins over linkColor; with neither, no rule is added and the HTML
    // kit's own link styling stays.
    if (useDefaultLinkColor)
      applyLinkColor(c, null);
    else if (linkColor != null)
      applyLinkColor(c, linkColor);
    c.addMouseListener(new PaneClickListener(this, c, listener));
    return c;
  }

  private JTextPane newPane(String text, Font font, boolean limitSize, boolean useAnchorTag) {
    JTextPane c = new JTextPane();
    // The HTML kit must be installed before setText so the text is parsed as HTML.
    c.setEditorKit(new HTMLEditorKit());

    c.setEditable(false);
    c.setBackground(ComponentHelper.getPanelBackground());
    c.setSelectionColor(c.getBackground());
    c.setBorder(null);
    // This Swing property makes the pane render with the component's font, so the setFont below
    // applies to the HTML text.
    c.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

    c.setFont(font);
    c.setText(useAnchorTag ? wrapAsLink(text) : text);

    c.setFocusable(false);

    if (limitSize) {
      c.addHierarchyBoundsListener(this.boundsListener);
      c.addHierarchyListener(this.hierarchyListener);
    }
    return c;
  }

  // Ensures the text has an anchor pointing at "#action" and is wrapped in <html>.
  public static String wrapAsLink(String text) {
    // Example: "Click <a>here</a>" has no "#action", so " href=#action" is inserted after "<a" to
    // give "Click <a href=#action>here</a>"; plain "Click here" has no "<a" and becomes "<a
    // href=#action>Click here</a>". Only the first "<a>" is patched.
    int pos = text.indexOf("#action");
    if (pos < 0) {
      pos = text.indexOf("<a>");
      if (pos >= 0) {
        text = text.substring(0, pos + 2)
          .concat(" href=")
          .concat("#action")
          .concat(text.substring(pos + 2));
      }
    }
    // Any occurrence of "<a" counts as an existing anchor, so no outer anchor is added.
    pos = text.indexOf("<a");
    if (pos < 0) {
      text = "<a href=".concat("#action")
        .concat(">")
        .concat(text)
        .concat("</a>");
    }
    boolean addHtmlContainer = !text.startsWith("<html>");
    if (addHtmlContainer) {
      text = "<html>".concat(text).concat("</html>");
    }
    return text;
  }

  private static void applyLinkColor(JTextPane pane, Color linkColor)
  {
    StyleSheet styles = new StyleSheet();
    // With no colour given, the UIManager colour is used after passing through
    // ComponentHelper.nonNullColor; the rule is added to the pane document's stylesheet.
    Color color = linkColor != null ? linkColor : ComponentHelper.nonNullColor(UIManager.getColor("Modern.textPrimaryBlue.foreground"));
    styles.addRule(StringUtils.format("a { color: %s; }", new String[] { ColorUtils.toHexCode(color) }));
    HTMLDocument htmlDoc = (HTMLDocument)pane.getDocument();
    htmlDoc.getStyleSheet().addStyleSheet(styles);
  }

  /** Resizes a shown pane when its hierarchy changes. */
  static class PaneHierarchyListener implements HierarchyListener {
    final HtmlPaneFactory owner;

    PaneHierarchyListener(HtmlPaneFactory owner) {
      this.owner = owner;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
      owner.onHierarchyChanged(e);
    }
  }
}
