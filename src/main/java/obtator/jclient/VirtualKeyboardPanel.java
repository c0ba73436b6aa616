/*
 * Renders an on-screen keyboard as a CardLayout with two cards, letters from the QWERTY layout and
 * special from the shifted layout, each a ten-column grid of keys. Each key becomes a button bound
 * to a SelectItemAction, except the control and shift keys, which become labels for the
 * special-character and shift actions. onShiftPressed flips the shifted flag and then traverses
 * the panel's components with a LocalizingVisitor.
 */
package obtator.jclient;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obtator.trader.common.ComponentHelper;
import obtator.trader.common.traverse.ComponentTraverser;

public class VirtualKeyboardPanel
  extends JPanel
{
  private static final String LETTERS_CARD = "letters";
  private static final String SPECIAL_CARD = "special";
  private final IconifiedAction shiftKey = new ShiftPressedAction(this, "ModernKeyboardshift");
  private final IconifiedAction specialCharKey = new NavigateNextAction(this, "ModernKeyboardspecialChar");
  final CardLayout cardLayout = new CardLayout();
  boolean shifted = false;
  
  @Override
  public Dimension getMaximumSize()
  {
    // Returning the minimum size keeps layouts such as BoxLayout from stretching the keyboard.
    return super.getMinimumSize();
  }
  
  private JPanel buildKeyRows(KeyboardLayout layout) {
    // Zero rows lets the grid grow as needed, so 25 keys in 10 columns make three rows, with
    // 1-pixel gaps.
    GridLayout gridLayout = new GridLayout(0, 10, 1, 1);
    int[] guardState = ManagedDialog.getGuardState();
    JPanel rowsPanel = new JPanel(gridLayout);
    // An alpha of 0 makes the grid background fully transparent.
    rowsPanel.setBackground(new Color(0, 0, 0, 0));
    KeyStroke2[][] rows = layout.getRows();
    
    for (KeyStroke2[] row : rows) {
      for (KeyStroke2 key : row) {
        rowsPanel.add(createKey(key));
        if (guardState != null)
          break;
      }
      if (guardState != null)
        break;
    }
    // Placing the grid at North keeps the key rows at their preferred height at the top of the
    // card.
    JPanel stackingPanel = ComponentHelper.createBorderPanel(rowsPanel, "North");
    stackingPanel.setOpaque(false);
    return stackingPanel;
  }
  
  private JComponent createKey(KeyStroke2 key) {
    int[] guardState = ManagedDialog.getGuardState();
    KeyStroke2 matchKey = KeyStroke2.CONTROL_KEY;
    if (guardState == null)
    {
      if (key == matchKey) {
        return specialCharKey.createLabel();
      }
      matchKey = KeyStroke2.SHIFT_KEY;
    }
    if (key == matchKey)
    {
      JLabel label = shiftKey.createLabel();
      if (guardState == null) {
        return label;
      }
    }
    return new SelectItemAction(this, key, key).createButton2();
  }

  public VirtualKeyboardPanel()
  {
    setOpaque(false);
    setLayout(cardLayout);
    add(buildKeyRows(KeyboardLayout.QWERTY_LAYOUT), "letters");
    KeyboardLayout specialCharLayout = KeyboardLayout.SHIFTED_LAYOUT;
    add(buildKeyRows(specialCharLayout), "special");
  }
  
  final void onShiftPressed()
  {
    int[] guardState = ManagedDialog.getGuardState();
    boolean shiftState = shifted;
    if (guardState == null)
    {
      shiftState = !shiftState;
    }
    shifted = shiftState;
    ComponentTraverser.of(new LocalizingVisitor(this), this).traverse();
  }
}
