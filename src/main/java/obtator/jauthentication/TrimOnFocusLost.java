/*
 * When the SMS dialog's verification field loses focus, trims its text, treating null as empty.
 * With nonzero protocol flags it always enables the field and writes back the trimmed text. With
 * zero flags a blank result disables the field and leaves it empty.
 */
package obtator.jauthentication;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import obtator.jutils.StringUtils;

class TrimOnFocusLost extends FocusAdapter {
   final SmsAuthDialog dialog;

   TrimOnFocusLost(final SmsAuthDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void focusLost(final FocusEvent focusEvent) {
      final int flag = AuthMessageBase.getProtocolFlags();
      // For example, "  1234 " becomes "1234" and whitespace-only text becomes "".
      final String trim = StringUtils.nullToEmpty(this.dialog.verifyField.getText()).trim();
      final int active = flag;
      if (active == 0) {
         if (!trim.isEmpty()) {
            this.dialog.verifyField.setEnabled(true);
            this.dialog.verifyField.setText(trim);
            return;
         }
         this.dialog.verifyField.setEnabled(false);
      }
      if (active != 0) {
         this.dialog.verifyField.setEnabled(true);
      }
      this.dialog.verifyField.setText(trim);
   }
}
