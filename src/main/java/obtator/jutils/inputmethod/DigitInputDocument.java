/*
 * A text document that accepts only digits, up to a maximum length. When it is full, it submits
 * its owning option pane, so the user never has to press a button.
 */
package obtator.jutils.inputmethod;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import obtator.trader.common.document.CharFilterDocument;

class DigitInputDocument extends CharFilterDocument {
  final SixDigitOptionPaneUI owner;
  
  DigitInputDocument(SixDigitOptionPaneUI owner, int maxChars, boolean autoType) {
    super(maxChars, autoType);
    
    this.owner = owner;
  }
  
  @Override
  protected boolean isAllowedChar(char c) {
    // Character.isDigit also accepts digits from non-Latin scripts, not just 0 to 9.
    return Character.isDigit(c);
  } 

  @Override
  public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
    super.insertString(offset, text, attr);
    // The last digit submits the code, as OK would on a pane with buttons.
    if (getLength() == getMaxLength()) {
      // The text is read now, so the deferred task submits exactly the code that filled the field.
      String code = getText(0, getLength());
      // The pane is closed from a later event rather than while the document is still being
      // changed.
      SwingUtilities.invokeLater(() -> {
        JOptionPane pane = LoginOptionPaneUI.getOptionPaneFor(owner);
        pane.setInputValue(code);
        pane.setValue(JOptionPane.OK_OPTION);
      });
    }
  }
}
