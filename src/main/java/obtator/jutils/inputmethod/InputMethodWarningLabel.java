/*
 * A hidden label with a keyboard warning icon and a tooltip. It stores itself on its input field
 * under the "INDICATOR" client property, so code that holds the field can find it. It also tells
 * CardPanelUI whether its width should count.
 */
package obtator.jutils.inputmethod;

import javax.swing.JLabel;
import javax.swing.JTextField;

import obtator.ji18n.Messages;
import obtator.jtscomponents.PreferredWidthAware;
import obtator.trader.common.KeyboardIcons;

class InputMethodWarningLabel extends JLabel implements PreferredWidthAware {
  private final boolean indicatorEnabled;
  
  final boolean getIndicatorEnabled() { return indicatorEnabled; }

  InputMethodWarningLabel(JTextField inputField, boolean enabledState) {
    super(Messages.getString("Input_Method_Warning"));
    indicatorEnabled = enabledState;
    setIcon(KeyboardIcons.WARNING.getIcon());
    setVisible(false);
    setToolTipText(Messages.getString("Input_Method_Warning_Tooltip"));
    // With a null field, the label is built but not registered anywhere.
    if (inputField != null) { 
      inputField.putClientProperty("INDICATOR", this); 
    }
  }
  
  @Override
  public boolean usesPreferredWidth() {
    if (FieldDecorator.getMode() != 0) {
      return indicatorEnabled;
    }
    // In mode 0, the width is excluded only while the indicator is enabled and the label is
    // hidden. Once the warning is shown, its width counts.
    return (indicatorEnabled) ? !isVisible() : false;
  }
}
