/*
 * BasicOptionPaneUI for a security-code login dialog, driven by a SecurityCodeRequest. getMessage
 * replaces the pane's default input field with one from createInputField, which subclasses
 * override, decorates it, wraps it through wrapInputComponent, and adds an indicator row. The
 * change-device link and changeDeviceListener both end the pane with value 2099. The button area
 * combines the default buttons with the AuthDialogs2 message panel, a read-only panel and an
 * optional help link. Backgrounds come from the "LoginAuthenticationScreen.background" UIManager
 * colour.
 */
package obtator.jutils.inputmethod;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jauthentication.AuthDialogs2;
import obtator.jauthentication.SecurityCodeRequest;
import obtator.jclient.ClientSession;
import obtator.jclient.LoginDialogsMgr;
import obtator.jclient.SplashScreen;
import obtator.jclient.readonly.ReadOnlyUiUtils;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.MessageTags;

public class LoginOptionPaneUI extends BasicOptionPaneUI {
  /**
   * This is the default column count for the input field, and the width passed when the message
   * area is wrapped.
   */
  private static final int MESSAGE_WIDTH = 20;
  
  /**
   * This is protected so that subclasses and the package's field listeners can read the resend
   * limit and code length.
   */
  protected final SecurityCodeRequest authSession;

  protected int getMessageWidth() { return MESSAGE_WIDTH; }
  
  /**
   * The change-device link is offered only for dismissible requests.
   */
  protected boolean canChangeDevice() {
    return authSession.isDismissible();
  }
  
  public LoginOptionPaneUI(SecurityCodeRequest authRequest) {
    super();
    authSession = authRequest;
  }
  
  protected Object getMessage() {
    int flag = FieldDecorator.getVisibilityFlag();
    Object message = super.getMessage();
    if (flag != 0 && message instanceof Object[]) {
      if (inputComponent instanceof JTextField) {    
        // The array is copied one slot longer to hold the indicator row. Example: [label, field]
        // becomes [label, wrapped field, indicator panel]. If the default field is not found, the
        // original message is returned unchanged.
        Object[] items = Arrays.<Object>copyOf((Object[]) message, ((Object[]) message).length + 1);
        LauncherTextField inputField = createInputField();
        FieldDecorator.indicatorStrategy.decorate(inputField);
        for (int i = 0; i < items.length; i++) {
          if (items[i] == inputComponent) {
            // inputComponent is reassigned, so later reads of it in this class and its subclasses
            // use the new field.
            inputComponent = inputField;
            inputComponent.putClientProperty("IgnoreDeepBg", true);

            
            items[i] = wrapInputComponent((JComponent) inputComponent);
            
            JLabel indicator = IndicatorDecorator.createIndicatorLabel((JTextField) inputComponent, false);
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            // In a horizontal box, this strut keeps the row at least 10 pixels tall while the
            // indicator is hidden.
            panel.add(Box.createVerticalStrut(10));
            panel.add(indicator);
            panel.add(Box.createHorizontalGlue());

            panel.setBorder(null);
            
            items[items.length - 1] = panel;
            
            message = items;
            break;
          }
        }
      }
    }   
    
    return message;
 }

  /**
   * By default this returns an empty field getMessageWidth() columns wide. SixDigitOptionPaneUI
   * overrides it to use a digit-only document.
   */
  protected LauncherTextField createInputField() {
    LauncherTextField inputField = 
        LauncherTextField.createWithColumnsNoText(100, getMessageWidth(), false);
    inputField.putClientProperty("IgnoreDeepBg", true);
    
    return inputField;
  }
  
  /**
   * This is a hook for subclasses. DualInputOptionPaneUI replaces it to add a second field.
   */
  protected JComponent wrapInputComponent(JComponent inputComponent) {
    return wrapComponent(inputComponent);
  }
  
  /**
   * For dismissible requests, the input goes to NORTH and the change-device link to SOUTH of a
   * BorderLayout with 10 and 5 pixel gaps. If the request is also cancellable, each part is
   * wrapped in a centred FlowLayout panel so it is centred rather than stretched. A request that
   * is not dismissible gets the input back unchanged.
   */
  protected JComponent wrapComponent(JComponent inputComponent) {
    int flag = FieldDecorator.getVisibilityFlag();
    if (authSession.isDismissible()) {
      JPanel result = new JPanel(new BorderLayout(10, 5));
      JComponent changeDeviceComponent = createChangeDeviceLink();

      JComponent topComponent = null;
      JComponent bottomComponent = null;
      if (authSession.isCancellable()) {
        bottomComponent = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        bottomComponent.add(changeDeviceComponent);
        
        topComponent = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        topComponent.add(inputComponent);
        if (flag == 0) {
          topComponent = inputComponent;
          bottomComponent = changeDeviceComponent;
        }
      } else {
        topComponent = inputComponent;
        bottomComponent = changeDeviceComponent;
      }

      result.add(bottomComponent, BorderLayout.SOUTH);
      result.add(topComponent, BorderLayout.NORTH);
      
      return result;
    } else {
      return inputComponent;
    }
  }
  
  protected Container createMessageArea() {
    int flag = FieldDecorator.getVisibilityFlag();
    Container messageArea = super.createMessageArea();
    
    if (flag != 0) {
      ComponentHelper.setBackgroundRecursive(messageArea, 
          UIManager.getColor("LoginAuthenticationScreen.background"));
      // When LoginDialogsMgr is disabled, the coloured area is returned as it is. Otherwise it is
      // wrapped in an opaque flow panel.
      if (!LoginDialogsMgr.isEnabled()) {
        return messageArea;
      }
    }
    
    return ComponentHelper.wrapInFlowPanelOpaque(messageArea, 0, MESSAGE_WIDTH, 1, false);
  }
  
  protected JTextPane createChangeDeviceLink() {
    // Clicking the link sets the pane value to 2099, the same value changeDeviceListener sets.
    // Callers can tell this value apart from the standard JOptionPane results.
    JTextPane pane = HtmlPaneFactory.getInstance().createLink3(
              HtmlPaneFactory.wrapAsLink(
                  StringUtils.toHtml(MessageTags.CHANGE_DEVICE.getText())), 
                  e -> optionPane.setValue(2099));
    BaseTheme.updateTextPaneStyle(pane, false);
    
    return pane;
  }
  
  /**
   * The default buttons are stacked on a vertical panel, and AuthDialogs2 adds its message panel
   * below them. If buildReadOnlyPanel returns true, the whole stack is used; otherwise only the
   * default button panel is.
   */
  protected Container createButtonArea() {
    int mode = FieldDecorator.getMode();
    Container c = super.createButtonArea();
    ((JPanel) c).setBorder(null);
    
    JPanel masterPanel = new JPanel();
    masterPanel.setLayout(new BoxLayout(masterPanel, 
        BoxLayout.Y_AXIS));
    masterPanel.add(c);
    
    // hideButtons starts from isShowTimer. In mode 0 it is then recomputed, and is true unless the
    // parent window is a SplashScreen.
    boolean hideButtons = authSession.isShowTimer();
    if (mode == 0) {
      if (hideButtons) {
        ReadOnlyUiUtils.addSecondFactorHint(masterPanel);
        ClientSession session = StringUtils.getApplicationContext().getModel();
        session.getTwoFaOptionStatus();
        JtsSettings.applySession(session);
      } else if (authSession.isPrimary()) {
        masterPanel.add(ComponentHelper.createSmallSpacer());
      }
      hideButtons = !(AuthDialogs2.findParentWindow() instanceof SplashScreen);
    }
    
    AuthDialogs2.addMessagePanel(masterPanel, authSession,
        changeDeviceListener, 
            BorderFactory.createEmptyBorder(15, 10, 5, 10), hideButtons);
    
    Container result = masterPanel;
    if (ReadOnlyUiUtils.buildReadOnlyPanel(authSession, masterPanel, 
            AuthDialogs2.findParentWindow(), new DelayedValueTask(this), 
            BorderFactory.createEmptyBorder(15, 10, 5, 10))) {
      result = masterPanel;
    } else {
      result = c;
    }

    ((JPanel) c).setOpaque(false);
    result.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
    
    // In mode 0, the help link is added when the request is required, and whether to wrap is then
    // decided by LoginDialogsMgr.isEnabled.
    boolean wrapResult = authSession.isRequired();
    if (mode == 0) {
      if (wrapResult) {
        addHelpText(result);
      }
      wrapResult = LoginDialogsMgr.isEnabled();
    }
    if (wrapResult) {
      JPanel resultPanel = new JPanel(new BorderLayout());
      resultPanel.setOpaque(false);
      resultPanel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
      // Placing the result at SOUTH of a BorderLayout keeps it pinned to the bottom of any extra
      // height.
      resultPanel.add(result, BorderLayout.SOUTH);
      
      result = resultPanel;
    } else if (StringUtils.getEnvironment() == null) {
      mode++;
      FieldDecorator.setMode(mode);
    }
    
    return result;
  }
  
  public void update(Graphics g, JComponent c) {
    int mode = FieldDecorator.getMode();
    if (mode == 0) {
      if (c.getComponentCount() > 1) {
        // The pane takes its second child's background so it paints as one surface, the same as in
        // DeliveryMethodOptionPaneUI.
        c.setBackground(c.getComponent(1).getBackground());
      }
      super.update(g, c);
    }
  }
  
  /**
   * This is passed to AuthDialogs2.addMessagePanel and must set the same 2099 value as the
   * change-device link.
   */
  private final ActionListener changeDeviceListener = e -> {
    optionPane.setValue(2099);
  };
  
  /**
   * Adds a help link, which acts through ValueSetAction on this UI, inside a transparent panel
   * appended to the given container.
   */
  private void addHelpText(Container result) {
    JTextPane helpPane = HtmlPaneFactory.getInstance().createLink3(MessageTags.HELP.getText(), new ValueSetAction(this));
    BaseTheme.updateTextPaneStyle(helpPane, false);
    helpPane.setOpaque(false);
    ReadOnlyUiUtils.applyFontWithStyle(helpPane, helpPane.getFont());
    JPanel linkPanel = new JPanel();
    linkPanel.setOpaque(false);
    linkPanel.add(helpPane);
    result.add(linkPanel);    
  }

  // Gives helper classes in this package access to the protected option pane.
  static JOptionPane getOptionPaneOf(LoginOptionPaneUI ui) {
    return ui.optionPane;
  }

  static JOptionPane getOptionPaneFor(LoginOptionPaneUI ui) {
    return ui.optionPane;
  }
}
