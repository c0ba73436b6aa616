/*
 * Supplies the look-and-feel delegate for multi-line text areas: it adds focus effects while
 * installed, binds a "delete-line" action in the UI action map, and picks foreground and
 * background colors from the editable and enabled state. update() runs before the inherited
 * painting, so a look-and-feel foreground is swapped for the theme's secondary palette color when
 * read-only, or for the TextArea.foreground default when editable. paintBackground() then fills
 * the whole component. Colors the application set itself, anything not a ColorUIResource, are left
 * as they are.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.FocusEffects;

/**
 * Custom JTextArea UI.
 * 
 */
public class LauncherTextAreaUI extends BasicTextAreaUI implements DontObfuscate {

  /**
   * Each text area gets its own delegate instance.
   */
  public static ComponentUI createUI(JComponent c) {
    return new LauncherTextAreaUI();
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);

    FocusEffects.install(c);
  }

  @Override
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);

    FocusEffects.uninstall(c);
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
    // The read-only color is wrapped in ColorUIResource so this check still matches on later
    // paints and the color follows editability changes.
    if (tc.getForeground() instanceof javax.swing.plaf.ColorUIResource) {
      if (!tc.isEditable()) {
        tc.setForeground(new ColorUIResource(ThemeManager.currentSecondaryPallet().foreground()));
      } else {
        tc.setForeground(UIManager.getColor("TextArea.foreground"));
      }
    }
    super.update(g, c);
  }

  @Override
  protected void paintBackground(Graphics g) {
    JTextComponent componentTC = getComponent();
    // The checks run in priority order: an application-set background wins over disabled and
    // read-only styling, and disabled wins over read-only.
    if (!(componentTC.getBackground() instanceof ColorUIResource)) {
      g.setColor(componentTC.getBackground());
      g.fillRect(0, 0, componentTC.getWidth(), componentTC.getHeight());
      return;
    }
    if (!componentTC.isEnabled()) {
      g.setColor(ThemeManager.currentSecondaryPallet().darkest());
      g.fillRect(0, 0, componentTC.getWidth(), componentTC.getHeight());
      return;
    }
    if (!componentTC.isEditable()) {
      // read-only areas blend into their parent
      g.setColor(componentTC.getParent().getBackground());
      g.fillRect(0, 0, componentTC.getWidth(), componentTC.getHeight());
      return;
    }
    g.setColor(componentTC.getBackground());
    g.fillRect(0, 0, componentTC.getWidth(), componentTC.getHeight());
  }
}
