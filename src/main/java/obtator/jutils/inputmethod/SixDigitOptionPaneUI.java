/*
 * Login pane whose input field takes at most six digits and submits itself on the sixth. It does
 * this through DigitInputDocument; everything else comes from LoginOptionPaneUI.
 */
package obtator.jutils.inputmethod;

import obtator.jauthentication.SecurityCodeRequest;
import obtator.trader.common.document.LauncherTextField;

public class SixDigitOptionPaneUI extends LoginOptionPaneUI {
  private static final int INPUT_LENGTH = 6;
  
  public SixDigitOptionPaneUI(SecurityCodeRequest authRequest) {
    super(authRequest);
  }

  @Override
  protected LauncherTextField createInputField() {
    // The document holds a reference to this UI so that, once full, it can reach the option pane
    // and submit the code.
    DigitInputDocument doc = new DigitInputDocument(this, INPUT_LENGTH, false);
    // The field is six columns wide, the same as the six-character limit.
    LauncherTextField inputField = new LauncherTextField(doc, INPUT_LENGTH);

    return inputField;
  }
}
