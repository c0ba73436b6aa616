package obtator.jclient;

import javax.swing.JToggleButton;

import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.MessageTags;

/**
 * A toggle button with keyboard icons that runs an action when clicked and whose tooltip
 * follows its selection state.
 */
public class ActionToggleButton extends JToggleButton {

  /** 
   * Constructs and initializes the toggle button.
   *
   * @param runnable action handed to the button's action listener
   */
  public ActionToggleButton(Runnable runnable) {
    ComponentHelper.flattenButton(this);
    // The rollover icons match the plain ones, so hovering does not change the look in either
    // state.
    setIcon(KeyboardIcons.normalIcon.getIcon());
    setRolloverIcon(KeyboardIcons.normalIcon.getIcon());
    setSelectedIcon(KeyboardIcons.selectedIcon.getIcon());
    setRolloverSelectedIcon(KeyboardIcons.selectedIcon.getIcon());
    addActionListener(new RunAndHideListener(this, runnable));
    // The button starts unselected so that the tooltip set next matches the untoggled state.
    setSelected(false);
    updateToolTip();
  }

  /**
   * Nothing in this class calls this again on its own, so it must be called after each selection
   * change.
   */
  void updateToolTip() {
    setToolTipText((isSelected() ? MessageTags.toggledTip : MessageTags.untoggledTip).getText());
  }

}
