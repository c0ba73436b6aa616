/*
 * Watches text typed into the first code field. When the trimmed text reaches the resend limit,
 * the second field is enabled and focused. Any characters past the limit are moved to the front of
 * the second field. Only insertions are handled.
 */
package obtator.jutils.inputmethod;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import obtator.jutils.StringUtils;

class FirstFieldDocumentListener implements DocumentListener {
  final DualInputOptionPaneUI inputPane;
  
  FirstFieldDocumentListener(DualInputOptionPaneUI pane) { 
    inputPane = pane;
  }

  public void insertUpdate(DocumentEvent e) {
    int mode = FieldDecorator.getMode();
    Document d = e.getDocument();
    try {
      String text = StringUtils.nullToEmpty(d.getText(0, d.getLength())).trim();
      int resendLimit = inputPane.authSession.getResendLimit();
      // Example: with a limit of 3 in mode 0, typing the third character enables the second field
      // and moves focus to it.
      if (mode == 0 && text.length() == resendLimit) {
        inputPane.secondField.setEnabled(true);
        inputPane.secondField.requestFocus();
        return;
      }
      // Example: with a limit of 3 and an empty second field, pasting "123456" leaves "123" in the
      // first field and puts "456" in the second.
      if (text.length() > resendLimit) {
        inputPane.updateInputFields(text.substring(0, resendLimit),
            text.substring(resendLimit) + 
                StringUtils.nullToEmpty(inputPane.secondField.getText()));
        inputPane.secondField.setEnabled(true);
        inputPane.secondField.requestFocus();
        if (mode == 0) {
          return;
        }
      }
      inputPane.secondField.setEnabled(false);
    } catch (Exception ex) {
      DualInputOptionPaneUI.LOG.error("Failed to enable second input field", ex);
    }
  }

  /**
   * Deleting text does not disable the second field again.
   */
  public void removeUpdate(DocumentEvent e) {}

  public void changedUpdate(DocumentEvent e) {}
}
