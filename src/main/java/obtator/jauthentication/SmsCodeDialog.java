/*
 * Asks for a code sent by text message and hands it back through the base class fields submitted
 * and userName, or closes with a request for a new code. Each constructor tags the request with
 * the SMS message and creates the code field and the submit and resend actions before buildUi,
 * which uses all of them. buildUi assembles a help row, a scaled icon, the code field with its
 * submit button, the delivery instruction and a resend link. It then defers focusing the field and
 * setting the default button until the events already queued have run.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import obtator.Dimens;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.LoginSpacing;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.SplashScreen;
import obtator.jclient.readonly.ReadOnlyUiUtils;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.ji18n.Messages;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

public class SmsCodeDialog extends AuthDialogBase {
   /**
    * Assigned only in createMainPanel, so it is null until buildUi has called that method.
    */
   private JButton submitButton;
   protected final JTextField codeField;
   protected final TwsButtonAction submitAction;
   protected final TwsButtonAction resendAction;
   private JPanel mainPanel;
   private static final int ICON_SIZE = 140;

   public static SmsCodeDialog create(Window window, SecurityCodeRequest request) {
      // A non-Dialog owner is cast to Frame, so any other Window type throws ClassCastException.
      return window instanceof Dialog ? new SmsCodeDialog((Dialog) window, request) : new SmsCodeDialog((Frame) window, request);
   }

   private SmsCodeDialog(Dialog owner, SecurityCodeRequest request) {
      super(owner, request.setAccountInfo(MessageTags.SMS_DIALOG_MESSAGE));
      this.codeField = LauncherTextField.createWithColumns(10, 10, false, MessageTags.SMS_CODE_FIELD.text());
      this.submitAction = new ConfirmCodeAction(this, Messages.of(""));
      this.resendAction = new RequestNewCodeAction(this, MessageTags.REQUEST_NEW_CODE);
      this.buildUi();
   }

   private SmsCodeDialog(Frame owner, SecurityCodeRequest request) {
      super(owner, request.setAccountInfo(MessageTags.SMS_DIALOG_MESSAGE));
      this.codeField = LauncherTextField.createWithColumns(10, 10, false, MessageTags.SMS_CODE_FIELD.text());
      this.submitAction = new ConfirmCodeAction(this, Messages.of(""));
      this.resendAction = new RequestNewCodeAction(this, MessageTags.REQUEST_NEW_CODE);
      this.buildUi();
   }

   private void buildUi() {
      JPanel content = this.createPanel();
      // createMainPanel later resets the columns to 15, and the field's preferred size is taken
      // after that.
      this.codeField.setColumns(this.settings.getCodeLength());
      this.mainPanel = this.createMainPanel();
      content.add(this.mainPanel);
      // Pressing Enter in the dialog triggers the submit button; this needs the button created by
      // createMainPanel just above.
      this.getRootPane().setDefaultButton(this.submitButton);
      this.layoutContent(content);
      // Focus the code field and make the submit button the default once the window is shown.
      SwingUtilities.invokeLater(() -> {
         int flags = AuthMessageBase.getProtocolFlags();
         this.codeField.requestFocus();
         // The button's root pane is looked up again inside the deferred task, since by then the
         // dialog layout has run.
         JRootPane activePane = SwingUtilities.getRootPane(this.submitButton);
         if (flags != 0 && activePane == null) {
            return;
         }

         activePane.setDefaultButton(this.submitButton);
      });
   }

   /**
    * With nonzero flags, blank input after sanitizing leaves the dialog open and its state
    * unchanged; otherwise the code is stored in userName and submitted is set. With zero flags the
    * dialog closes without setting submitted or userName.
    */
   final void confirm() {
      int flags = AuthMessageBase.getProtocolFlags();
      String codeInput = ProgramUtils.sanitize(this.codeField.getText());
      if (flags != 0) {
         if (!StringUtils.hasText(codeInput)) {
            return;
         }
         this.submitted = true;
         this.userName = codeInput;
      }
      this.dispose();
   }

   /**
    * Sets submitted like a confirmation but also sets readOnly and clears persistent, and leaves
    * userName as it was.
    */
   final void requestNewCode() {
      this.submitted = true;
      this.readOnly = true;
      this.persistent = false;
      this.dispose();
   }

   @Override
   protected UrlConfig getHelpLink() {
      return UrlConfig.SMS_AUTHENTICATION;
   }

   /**
    * Puts a help control on the east edge; activating it calls initHelpPane.
    */
   protected JPanel createTopPanel() {
      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.setOpaque(false);
      JButton helpButton = this.createHtmlPane((event) -> {
         this.initHelpPane();
      });
      topPanel.add(helpButton, "East");
      return topPanel;
   }

   @Override
   protected boolean isAuthMode() {
      return true;
   }

   private JPanel createMainPanel() {
      BaseLoginWindow loginFrame = BaseLoginWindow.getInstance();
      // The help font is scaled by the login window singleton to the base font size, and this font
      // is shared by the field, the submit button and the instruction label.
      Font font = loginFrame.scaleFont(this.getHelpFont(), Dimens.getBaseFontSize());
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, 1));
      panel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
      JPanel contentPanel = new JPanel(new BorderLayout());
      contentPanel.setOpaque(false);
      JPanel accountPanel = new JPanel(new FlowLayout(1));
      accountPanel.setOpaque(false);
      this.codeField.setEnabled(true);
      this.codeField.setFont(font);
      this.codeField.setBackground(Color.white);
      this.codeField.setForeground(Color.black);
      this.codeField.setCaretColor(Color.black);
      this.codeField.setColumns(15);
      FontMetrics fm = this.getFontMetrics(font);
      Dimension d = this.codeField.getPreferredSize();
      // Width comes from the 15 columns, height from two lines of the font; with a 16-pixel line
      // height the field is 32 pixels tall.
      d.height = fm.getHeight() * 2;
      this.codeField.setPreferredSize(d);
      // Marks the field's font as protected so the font set here is kept.
      ComponentHelper.putProtectedValue(this.codeField, "JTS_COMPONENT_FONT_PROTECTED", true);
      // FlowLayout ignores the West, Center and East constraints, so the spacer, field and button
      // are centered in the order they are added.
      accountPanel.add(ComponentHelper.createSmallSpacer(), "West");
      accountPanel.add(this.codeField, "Center");
      this.submitButton = this.createButton(this.submitAction, font);
      accountPanel.add(this.submitButton, "East");
      JPanel accountPanelContainer = new JPanel(new BorderLayout());
      accountPanelContainer.add(accountPanel, "Center");
      accountPanelContainer.setOpaque(false);
      JPanel mainPanel = new JPanel();
      mainPanel.setOpaque(false);
      mainPanel.setAlignmentX(0.5F);
      mainPanel.setLayout(new BoxLayout(mainPanel, 1));
      // The icon edge is 140 scaled by the splash scale factor and truncated; a factor of 1.5
      // gives 210 pixels.
      int iconSize = (int)(140.0F * SplashScreen.scale.getFactor());
      JLabel phoneLabel = new JLabel(KeyboardIcons.AUTH_IMAGE.getIcon(iconSize));
      phoneLabel.setAlignmentX(0.5F);
      mainPanel.add(phoneLabel);
      mainPanel.add(LoginSpacing.verticalStrut(1));
      mainPanel.add(accountPanelContainer);
      // The instruction is formatted with an empty first argument and the delivery target from
      // getDeliveryTarget.
      String instructionText = StringUtils.formatMessage(MessageTags.SMS_INSTRUCTION.text(), "", this.getDeliveryTarget());
      JPanel instructionPanel = ComponentFactory.wrapInPanel(ComponentFactory.createLabel(instructionText, font, UIManager.getColor("LoginAuthenticationSMSInstruction.foreground")));
      mainPanel.add(instructionPanel);
      mainPanel.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.M));
      mainPanel.add(this.createLinkPanel());
      mainPanel.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.M));
      contentPanel.add(mainPanel);
      panel.add(this.createTopPanel());
      panel.add(contentPanel);
      return panel;
   }

   /**
    * Builds a link-styled text pane whose activation calls requestNewCode, closing the dialog with
    * the new-code state.
    */
   private JPanel createLinkPanel() {
      JTextPane resendButton = HtmlPaneFactory.getInstance().createLink(MessageTags.REQUEST_NEW_CODE.text(), (event) -> {
         this.requestNewCode();
      });
      BaseTheme.updateTextPaneStyle(resendButton, false);
      resendButton.setOpaque(false);
      ReadOnlyUiUtils.applyFontWithStyle(resendButton, resendButton.getFont());
      JPanel linkPanel = new JPanel();
      linkPanel.setOpaque(false);
      linkPanel.add(resendButton);
      return linkPanel;
   }
}
