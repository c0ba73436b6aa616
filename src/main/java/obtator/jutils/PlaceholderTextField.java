/*
 * Text field that draws a hint string centred over itself when it has no focus and holds no
 * visible text. paint draws the normal field first and then overlays the hint, so the hint sits on
 * top. Changing the hint through setPlaceholder triggers a repaint, which shows or hides it.
 */
package obtator.jutils;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import obtator.trader.common.ComponentFactory;

public class PlaceholderTextField
        extends JTextField {

  private String placeholder;

  public PlaceholderTextField() {
    this(null, null, 0);
  }

  public PlaceholderTextField(String text) {
    this(null, text, 0);
  }

  public PlaceholderTextField(int columns) {
    this(null, null, columns);
  }

  public PlaceholderTextField(String text, int columns) {
    this(null, text, columns);
  }

  public PlaceholderTextField(Document doc, String text, int columns) {
    this(doc, text, columns, null);
  }

  /**
   * Only this constructor sets a placeholder; the shorter overloads pass null, so no hint is drawn
   * until setPlaceholder is called.
   */
  public PlaceholderTextField(Document doc, String text, int columns, String placeholder) {
    super(doc, text, columns);
    this.placeholder = placeholder;
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);

    try {
      // Reads the whole document, from offset 0 to its length.
      String text = getDocument().getText(0, getDocument().getLength());
      if (placeholder != null) {
        // Whitespace-only content counts as empty, so a field holding "  " still shows the hint
        // while unfocused.
        if (!hasFocus() && text.trim().isEmpty()) {
          ComponentFactory.paintCentered((Graphics2D) g, this, placeholder);
        }
      }
    } catch (BadLocationException e) {
      // placeholder is not painted if the document cannot be read
    }
  }

  public void clearPlaceholder() {
    setPlaceholder((String) null);
  }

  public void setPlaceholder(String text) {
    // Returns early when the hint is unchanged, so no repaint is requested.
    if (StringUtils.isEqual(text, placeholder)) {
      return;
    }
    this.placeholder = text;
    repaint();
  }
}
