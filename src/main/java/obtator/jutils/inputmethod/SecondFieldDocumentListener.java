/*
 * Checks text typed into the second code field against the first field. When the first field holds
 * exactly resend-limit characters, the second field is cut to the code length. Otherwise focus
 * goes back to the first field and the second field is disabled. Only insertions are handled.
 */
package obtator.jutils.inputmethod;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import obtator.jutils.StringUtils;

class SecondFieldDocumentListener implements DocumentListener {
  final DualInputOptionPaneUI inputPane;
  
  SecondFieldDocumentListener(DualInputOptionPaneUI pane) {
    inputPane = pane;
  }

  public void insertUpdate(DocumentEvent e) {
    int flag = FieldDecorator.getVisibilityFlag();
    Document d = e.getDocument();
    try {
      // The accessor is needed because inputComponent is protected in a class this listener does
      // not extend.
      JComponent component = DualInputOptionPaneUI.getInputComponentOf(inputPane);
      if (flag != 0) {
        if (!(component instanceof JTextField)) {
          return;
        }
        component = DualInputOptionPaneUI.getInputComponentFor(inputPane);
      }
      JTextField field = (JTextField) component;
      String firstFieldText = StringUtils.nullToEmpty(field.getText()).trim();
      String secondFieldText = StringUtils.nullToEmpty(d.getText(0, d.getLength())).trim();
      if (flag != 0) {
        // Example: with a resend limit of 3 and a code length of 3, first field "123" and second
        // field "4567" lead to updateInputFields("123", "456"). The rewrite inserts "456" again,
        // and since that is not longer than 3, nothing more is cut.
        if (firstFieldText.length() == inputPane.authSession.getResendLimit()) {
          int codeLength = inputPane.authSession.getCodeLength();
          if (secondFieldText.length() > codeLength) {
            inputPane.updateInputFields(firstFieldText,
                secondFieldText.substring(0, codeLength));
          }
          return;
        }
        
        // If the first field is not yet full, focus returns to it and the second field is
        // disabled, so the second part cannot be filled before the first.
        field.requestFocus();
      }
      inputPane.secondField.setEnabled(false);

    } catch (Exception ex) {
      // Exceptions, such as a BadLocationException from getText, are logged here.
      DualInputOptionPaneUI.LOG.error("Failed to enable second input field", ex);
    }
  }

  public void removeUpdate(DocumentEvent e) {}

  public void changedUpdate(DocumentEvent e) {}
}
