/*
 * Gives styled text panes their look-and-feel delegate, adding focus effects while installed and a
 * "delete-line" action in the UI action map. Before the inherited painting, update() replaces a
 * look-and-feel foreground with the theme's secondary palette color for read-only panes or the
 * TextPane.foreground default for editable ones. paintBackground() fills the whole pane by
 * priority: an application-set color first, then the darkest secondary palette color when
 * disabled, then the parent's background when read-only, else the pane's own background.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.JTextComponent;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.FocusEffects;

/**
 * Custom JTextPane UI.
 * 
 */
public class LauncherTextPaneUI extends BasicTextPaneUI implements DontObfuscate {

  /**
   * A new delegate is created for every text pane.
   */
  public static ComponentUI createUI(JComponent c) {
    return new LauncherTextPaneUI();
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
    // Only look-and-feel colors are replaced; the read-only color is wrapped in ColorUIResource so
    // this test keeps matching and follows later editability changes.
    if (tc.getForeground() instanceof javax.swing.plaf.ColorUIResource) {
      if (!tc.isEditable()) {
        tc.setForeground(new ColorUIResource(ThemeManager.currentSecondaryPallet().foreground()));
      } else {
        tc.setForeground(UIManager.getColor("TextPane.foreground"));
      }
    }
    super.update(g, c);
  }

  @Override
  protected void paintBackground(Graphics g) {
    JTextComponent componentTC = getComponent();
    // A background that is not a ColorUIResource was set by the application and is painted as
    // given, even when the pane is disabled or read-only.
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
      // read-only panes blend into their parent
      g.setColor(componentTC.getParent().getBackground());
      g.fillRect(0, 0, componentTC.getWidth(), componentTC.getHeight());
      return;
    }
    g.setColor(componentTC.getBackground());
    g.fillRect(0, 0, componentTC.getWidth(), componentTC.getHeight());
  }
}
