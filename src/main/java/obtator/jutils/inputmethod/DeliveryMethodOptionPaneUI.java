/*
 * Option pane UI that asks whether a login code should be sent by SMS or by voice. The constructor
 * enables and preselects the two radio buttons from a bitmask of available methods. getMessage
 * lays out the prompt above a row holding the buttons. getSelectedMethod reads the choice back
 * after the pane closes. The message area, the button area and update() all paint with the
 * "LoginAuthenticationScreen.background" colour, so the pane shows as one surface.
 */
package obtator.jutils.inputmethod;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jauthentication.AuthenticationMessageSWTK;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;

public class DeliveryMethodOptionPaneUI extends BasicOptionPaneUI {
  private final JRadioButton smsButton;
  private final JRadioButton voiceButton;
  
  private String prompt;
  
  /**
   * availableMethods is a bitmask tested against each DeliveryMethod code. A method whose bit is
   * clear gets a disabled, unselected button.
   */
  public DeliveryMethodOptionPaneUI(String prompt, int availableMethods) {
    super();
    int flag = FieldDecorator.getVisibilityFlag();
    smsButton = new JRadioButton(MessageTags.SMS.getText());
    voiceButton = new JRadioButton(MessageTags.VOICE.getText());

    if (flag != 0) {
      this.prompt = prompt;
      
      // If only the VOICE bit is set, SMS is disabled and voice is preselected instead.
      if ((AuthenticationMessageSWTK.DeliveryMethod.SMS.code() & availableMethods) == 0) {
        smsButton.setEnabled(false);
        smsButton.setSelected(false);
        voiceButton.setSelected(true);
        if (flag == 0) {
          smsButton.setSelected(true);
        }
      } else {
        smsButton.setSelected(true);
      }
    } else {
      smsButton.setSelected(true);
    }
    
    // If neither bit is set, the SMS branch selects voice and this branch clears it again, so no
    // button is selected and getSelectedMethod reports SMS.
    if ((AuthenticationMessageSWTK.DeliveryMethod.VOICE.code() & availableMethods) == 0) {
      voiceButton.setEnabled(false);
      voiceButton.setSelected(false);
    }
  }
  
  /**
   * SMS is the default. VOICE is returned only while the voice button is selected, so having no
   * selection reads as SMS.
   */
  public AuthenticationMessageSWTK.DeliveryMethod getSelectedMethod() {
    AuthenticationMessageSWTK.DeliveryMethod method = AuthenticationMessageSWTK.DeliveryMethod.SMS;
    
    if (voiceButton.isSelected()) {
      method = AuthenticationMessageSWTK.DeliveryMethod.VOICE;
    }
    
    return method;
  }
  
  protected Object getMessage() {
    // The buttons are grouped here rather than in the constructor, so from now on selecting one
    // deselects the other.
    ButtonGroup methodOptions = new ButtonGroup();
    methodOptions.add(smsButton);
    methodOptions.add(voiceButton);
    
    // Empty labels fill cells 1, 3 and 5 of the five-column grid, so the two buttons sit evenly
    // spaced and centred.
    JPanel netPanel = new JPanel(new GridLayout(1, 5));
    
    netPanel.setOpaque(false);
    netPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

    netPanel.add(new JLabel());

    netPanel.add(smsButton);

    netPanel.add(new JLabel());
    
    netPanel.add(voiceButton);
    
    netPanel.add(new JLabel());

    
    JLabel promptLabel = new JLabel(prompt);
    
    promptLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    
    JPanel result = new JPanel();
    result.setOpaque(false);
    result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

    result.add(promptLabel);
    result.add(Box.createVerticalStrut(5));
    result.add(netPanel);
    
    if (FieldDecorator.getMode() != 0) {
      StringUtils.join(new String[4]);
    } 
    
    return result;
  }
  
  /**
   * The background colour is set on every component in the default message area, not only on the
   * top container.
   */
  protected Container createMessageArea() {
    Container messageArea = super.createMessageArea();
    ComponentHelper.setBackgroundRecursive(messageArea, 
        UIManager.getColor("LoginAuthenticationScreen.background"));
    
    return messageArea;
  }
    
  /**
   * The default button area is stripped of its border and made transparent so the pane colour
   * shows through.
   */
  protected Container createButtonArea() {
    Container c = super.createButtonArea();
    ((JPanel) c).setBorder(null);

    ((JPanel) c).setOpaque(false);
    c.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));

    return c;
  }
  
  public void update(Graphics g, JComponent c) {
    if (FieldDecorator.getVisibilityFlag() != 0) {
      if (c.getComponentCount() > 1) {
        // The pane takes the background of its second child, so the whole surface is filled in
        // that colour. A pane with fewer than two children keeps its own colour.
        c.setBackground(c.getComponent(1).getBackground());
      }
      super.update(g, c);
    }
  }
}
