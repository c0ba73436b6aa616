/*
 * Login option pane whose code is typed into two text fields side by side. The first field is
 * getMessageWidth() columns wide, which here is the resend limit. Listeners on both documents move
 * overflow from the first field into the second, then enable and focus the second field.
 * updateInputFields writes both fields back on the event thread. Two static accessors expose the
 * protected input component to those listeners.
 */
package obtator.jutils.inputmethod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.SecurityCodeRequest;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.document.LauncherTextField;

public class DualInputOptionPaneUI extends LoginOptionPaneUI implements LayoutConstants {
  static final Logger LOG = LogManager.getLogger(DualInputOptionPaneUI.class);
  
  private final int fieldLength;
  
  /**
   * The second field is three columns wide. wrapInputComponent disables it, and
   * FirstFieldDocumentListener enables it once the first field is full.
   */
  final JTextField secondField = 
      LauncherTextField.createWithColumnsNoText(100, 3, false);
  
  @Override
  protected int getMessageWidth() { 
    return authSession.getResendLimit(); 
  }
  
  public String getSecondFieldText() {
    return secondField.getText();
  }
  
  public DualInputOptionPaneUI(SecurityCodeRequest authRequest) {
    super(authRequest);
    
    fieldLength = authRequest.getMaxAttempts();
  }
  
  /**
   * This method is called from document listeners, and Swing does not allow a document to be
   * changed during its own notification, so the writes are deferred.
   */
  final void updateInputFields(final String firstInput, final String secondInput) {
    SwingUtilities.invokeLater(() -> {
      // The first field is rewritten only in mode 0 and only when it is a JTextField. The second
      // field is always rewritten.
      if (FieldDecorator.getMode() == 0 && inputComponent instanceof JTextField) {
        ((JTextField) inputComponent).setText(firstInput);
      }
      secondField.setText(secondInput);
    });
  }
  
  @Override
  protected JComponent wrapInputComponent(JComponent inputComponent) {
    secondField.setEnabled(false);
    int flag = FieldDecorator.getVisibilityFlag();
    secondField.putClientProperty("IgnoreDeepBg", true);


    if (flag != 0) {
      if (inputComponent instanceof JTextField) {
        JTextField itf = (JTextField) inputComponent;
        // The first-field listener is attached only when the input component is a JTextField.
        itf.getDocument().addDocumentListener(new FirstFieldDocumentListener(this));
      }
      secondField.addFocusListener(new TextFieldFocusListener(this));
      secondField.getDocument().addDocumentListener(new SecondFieldDocumentListener(this));
    }
     
    JPanel panelOne = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panelOne.add(inputComponent);
    JComponent result = panelOne;

    if (flag != 0) {
      panelOne.add(secondField);

      if (canChangeDevice()) {
        JComponent topComponent = panelOne;
        // BorderLayout(0, 10) leaves a 10-pixel gap between the field row and the link below it.
        panelOne = new JPanel(new BorderLayout(0, 10));
        panelOne.add(topComponent, BorderLayout.CENTER);
        panelOne.add(ComponentHelper.wrapInFlowPanel(createChangeDeviceLink(), 0, 0, FlowLayout.CENTER), 
            BorderLayout.SOUTH);
      }

      result = panelOne;
    }
    
    return result; 
  }

  // Gives the field listeners in this package access to the protected input component.
  static JComponent getInputComponentOf(DualInputOptionPaneUI ui) {
    return ui.inputComponent;
  }

  static JComponent getInputComponentFor(DualInputOptionPaneUI ui) {
    return ui.inputComponent;
  }
}
