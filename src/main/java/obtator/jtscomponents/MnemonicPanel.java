/*
 * A panel that exposes its buttons through a ButtonList built on itself, so refreshMnemonics can
 * pass it to MnemonicMenu.assignMnemonics to give them distinct mnemonics.
 */
package obtator.jtscomponents;

import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class MnemonicPanel extends JPanel implements ButtonSource {
   public MnemonicPanel(LayoutManager _layout) { super(_layout); }
   public MnemonicPanel() {}
   private final ButtonList buttons = new ButtonList(this);
   public void refreshMnemonics() { MnemonicMenu.assignMnemonics(this); }
   public AbstractButton getButton(int n) { return buttons.getButton(n); }
   public int getButtonCount()                { return buttons.getButtonCount(); }
}
