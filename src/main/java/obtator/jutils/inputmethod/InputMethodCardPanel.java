/*
 * A CardLayout panel with three cards: a message label, an input-method indicator, and an empty
 * card. When built with the indicator, it uses CardPanelUI so the panel is as large as its biggest
 * card. The empty "NONE" card is shown first.
 */
package obtator.jutils.inputmethod;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class InputMethodCardPanel extends JPanel {
  private final boolean showIndicator;
  
  final boolean getShowIndicator() { return showIndicator; }
  
  InputMethodCardPanel(JLabel label, boolean showIndicator) {
    super(new CardLayout());
    int flag = FieldDecorator.getVisibilityFlag();
    setOpaque(false);
    
    this.showIndicator = showIndicator;

    add("ANOTHER", label);
    add("INDICATOR",
        IndicatorDecorator.createIndicator(showIndicator));
    add("NONE", new JLabel());
    
    if (flag != 0) {
      if (showIndicator) {
        // Without this UI, the panel would use the default panel UI.
        setUI(new CardPanelUI(this));
      }
      
      ((CardLayout) getLayout()).last(this);
    }
  }
}
