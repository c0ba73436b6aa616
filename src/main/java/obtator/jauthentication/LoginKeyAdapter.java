/*
 * Key listener for the SMS dialog that, on Tab, enables the verify control and moves focus to it,
 * but only once the code field holds non-blank text.
 */
package obtator.jauthentication;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import obtator.jutils.StringUtils;

class LoginKeyAdapter extends KeyAdapter {

    final SmsAuthDialog authContext;

    LoginKeyAdapter(SmsAuthDialog context) {
        authContext = context;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        int mode = AuthMessageBase.getMode();
        int keyCode = event.getKeyCode();
        JTextField jTextField;
        // With mode 0 only Tab is handled, and it is consumed so normal focus traversal does not
        // run. keyCode is then reused as a flag: 1 when the trimmed code text is empty, which
        // stops here, and 0 otherwise.
        if (mode == 0) {
            if (keyCode != KeyEvent.VK_TAB) {
                return;
            }
            event.consume();
            jTextField = authContext.codeField;
            keyCode = (StringUtils.nullToEmpty(jTextField.getText()).trim().isEmpty() ? 1 : 0);
        }
        if (keyCode != 0) {
            return;
        }
        // The verify control is enabled before focusing it, since a disabled Swing component
        // cannot take focus.
        authContext.verifyField.setEnabled(true);
        jTextField = authContext.verifyField;
        jTextField.requestFocus();
    }
}
