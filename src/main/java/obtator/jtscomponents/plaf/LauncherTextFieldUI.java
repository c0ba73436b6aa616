/*
 * Provides the look-and-feel delegate for single-line text fields, which can show a small downward
 * arrow at the right edge when the field is an ArrowedComponent whose hasArrow() is true.
 * getVisibleEditorRect() narrows the text region by the arrow width plus offset so text stops
 * short of the arrow. update() picks the foreground, fills the background, draws the arrow and
 * then lets the inherited painting run, while paintBackground() is left empty. isArrowClick() lets
 * mouse handling tell whether an event fell in the arrow's column.
 */
package obtator.jtscomponents.plaf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.JTextComponent;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.FocusEffects;

/**
 * Text field UI that can paint an arrow at the right edge of the field.
 * 
 */
public class LauncherTextFieldUI extends MetalTextFieldUI implements DontObfuscate {

  /**
   * Holds the global mouse listener until the first installUI claims it; getAndSet(null) makes the
   * hand-off atomic, so the listener is added to the toolkit once for the whole program even when
   * several fields are installed.
   */
  private static AtomicReference<AWTEventListener> pendingListener = new AtomicReference<AWTEventListener>(new PlaceholderListener());

  public static ComponentUI createUI(JComponent c) {
    return new LauncherTextFieldUI();
  }

  @Override
  public void installUI(JComponent c) {
    // the shared mouse listener is registered only once, on the first install
    AWTEventListener put = pendingListener.getAndSet(null);
    if (put != null) {
      Toolkit.getDefaultToolkit().addAWTEventListener(put,
          AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    super.installUI(c);

    // Fields with any value in the SUPPRESS_FOCUS_EFFECT client property skip the focus listener;
    // uninstallUI removes it anyway, which AWT ignores when it was never added.
    if (c.getClientProperty("SUPPRESS_FOCUS_EFFECT") == null) {
      c.addFocusListener(FocusEffects.focusListener());
    }
  }

  @Override
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);
    c.removeFocusListener(FocusEffects.focusListener());
  }

  @Override
  protected void installKeyboardActions() {
    super.installKeyboardActions();
    ActionMap map = SwingUtilities.getUIActionMap(getComponent());
    if (map != null) {
      map.put("delete-line", new DeleteLineAction());
    }
  }

  @Override
  public void update(Graphics g, JComponent c) {
    JTextComponent tc = (JTextComponent) c;
    if (tc.getForeground() instanceof javax.swing.plaf.ColorUIResource) {
      if (!tc.isEditable()) {
        tc.setForeground(new ColorUIResource(ThemeManager.currentSecondaryPallet().foreground()));
      } else {
        tc.setForeground(UIManager.getColor("TextField.foreground"));
      }
    }
    // Background and arrow are painted before super.update so the text drawn by the inherited
    // painting lands on top of them.
    fillEditorBackground(g, c);
    paintArrow(g, c);
    super.update(g, c);
  }

  private void fillEditorBackground(Graphics g, Component editor) {
    g.setColor(editor.getBackground());

    // This calls the superclass rect directly, bypassing the narrowing override, so the fill also
    // covers the arrow column: with width 100 and 2-pixel insets the rect is x=2, width 96, so
    // columns 0 to 97 are filled and only the right inset is skipped.
    Rectangle evr = super.getVisibleEditorRect();
    g.fillRect(0, evr.y, //
        (int) evr.getWidth() + evr.x, (int) evr.getHeight());

  }

  @Override
  protected void paintBackground(Graphics g) {
    // No-op; the background is filled in update().
  }

  @Override
  protected Rectangle getVisibleEditorRect() {
    // this leaves room for the arrow at the right of the text field
    Rectangle visibleEditorRect = super.getVisibleEditorRect();
    if (visibleEditorRect != null) {
      // With the default 9-pixel arrow and 3-pixel offset the text region loses 12 pixels of
      // width.
      visibleEditorRect.width -= (m_arrowWidth + m_arrowOffset);
    }
    return visibleEditorRect;
  }

  private void paintArrow(Graphics g, JComponent c) {
    if (!(c instanceof ArrowedComponent) || !((ArrowedComponent) c).hasArrow()) {
      return;
    }
    // For a 100-pixel-wide field with a 2-pixel right inset, x = 100 - 9 - 3 - 2 = 86; for a
    // height of 20, y = (20 - 5) / 2 = 7.
    int x = c.getSize().width - m_arrowWidth - m_arrowOffset - c.getInsets().right;
    // vertically centered
    int y = (c.getSize().height - m_arrowHeight) / 2;
    paintArrowAt(c, g, x, y);
  }

  private boolean isPointOverArrow(JComponent c, Point p) {
    // use c.getSize() and c.getInsets() to determine if the point is over the arrow
    boolean overArrow = p.x > c.getSize().width - m_arrowWidth - m_arrowOffset - c.getInsets().right;
    return overArrow;
  }

  private int m_arrowHeight = 5;
  private int m_arrowWidth = 9;
  private int m_arrowOffset = 3;

  /**
   * The translation lets drawArrow work from the origin, and undoing it keeps later painting on
   * the same Graphics in place.
   */
  public void paintArrowAt(Component c, Graphics g, int x, int y) {
    g.translate(x, y);
    g.setColor(c.getForeground());
    drawArrow(g, m_arrowWidth, m_arrowHeight);
    g.translate(-x, -y);
  }

  /* draws a downward-pointing triangle, one line per row */
  public static void drawArrow(Graphics g, int width, int height) {
    // Each row is one pixel lower and one pixel shorter at each end: width 9 and height 5 give
    // rows spanning x 0–9, 1–8, 2–7, 3–6 and 4–5 at y 1 to 5.
    for (int i = 0; i < height; i++) {
      g.drawLine(i, i + 1, i + width, i + 1);
      width -= 2;
    }
  }

  /**
   * Test if a MouseEvent is for the clicker arrow button.
   */
  static boolean isArrowClick(MouseEvent e) {
    Component source = (Component) e.getSource();
    if (source instanceof ArrowedComponent) {
      // True only when the source reports an arrow, is a JTextField and currently uses this
      // delegate; the event point is already in the source's coordinates.
      return ((ArrowedComponent) source).hasArrow() && source instanceof JTextField && ((JTextField) source)
          .getUI() instanceof LauncherTextFieldUI
          && ((LauncherTextFieldUI) ((JTextField) source).getUI()).isPointOverArrow((JComponent) source,
              e.getPoint());
    }
    return false;
  }

}
