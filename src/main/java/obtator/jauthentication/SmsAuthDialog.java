/*
 * Dialog for entering a security code delivered by SMS, with three views stacked in one panel: a
 * notification view, a QR-code view and a form with two code fields and a submit button. Only one
 * view is visible at a time: showCodeView, showQrView and showSmsInputView switch between them,
 * and only the form makes the submit button the default. Listener classes on the two fields call
 * back into this dialog. onSubmit joins both fields into securityCode and closes. onResend marks
 * the request submitted, completes the result with it and closes unless embedded.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.Dimens;
import obtator.ji18n.Messages;
import obtator.jclient.ClientFonts;
import obtator.jclient.LoginSpacing;
import obtator.jclient.ModernLoginUIConstants.Size;
import obtator.jclient.readonly.ReadOnlyUiUtils;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

public class SmsAuthDialog extends AuthDialogBase {

  static final Logger LOG3 = LogManager.getLogger(SmsAuthDialog.class);

  private final String username, phoneNumber;
  private final TwsButtonAction okAction = new SubmitSmsAuthAction(
      this, Messages.get("OK"));
  protected final TwsButtonAction cancelAction = new CancelSmsAuthAction(
      this, Messages.get("Cancel"));
  /**
   * Chooses the starting view and where the back link returns: the QR view when true, the
   * notification view when false.
   */
  private boolean showQrLogin;

  /**
   * Two halves of the code, each sized from the settings code length; verifyField is enabled by
   * showSmsInputView only once codeField holds at least that many characters.
   */
  final JTextField codeField;
  final JTextField verifyField;

  private QrCodePanel qrPanel;
  private IbKeyNotificationPanel codePanel;
  private JPanel formPanel;
  private JButton submitButton;
  private JTextPane resendLink;

  @Override
  protected UrlConfig getHelpLink() {
    return UrlConfig.SMS_AUTH_HELP;
  }

  @Override
  protected boolean isAuthMode() {
    return true;
  }

  protected String getPhoneNumber() {
    return phoneNumber;
  }

  public static SmsAuthDialog create(final Window owner,
      final SecurityCodeRequest request, boolean qrEnabled) {
    return new SmsAuthDialog(owner, request, qrEnabled);
  }

  private SmsAuthDialog(final Window owner,
      final SecurityCodeRequest request, boolean showQr) {
    super(owner, request.setAccountInfo(MessageTags.SMS_TITLE));
    // The request's message supplies the user name shown on the form and its subtitle supplies the
    // phone number; an empty phone number removes the QR link and, in QR mode, the back link.
    this.username = request.getMessage();
    this.phoneNumber = request.getSubtitle();
    this.showQrLogin = showQr;
    // settings comes from the base class, so the fields can only be built after super; buildLayout
    // has to follow them because createFormPanel wires both fields.
    codeField = LauncherTextField.createWithColumnsNoText(100,
        settings.getCodeLength(), false);
    verifyField = LauncherTextField.createWithColumnsNoText(100,
        settings.getCodeLength(), false);
    buildLayout();
  }

  private void buildLayout() {
    JPanel root = createPanel();
    codePanel = new IbKeyNotificationPanel(this);
    qrPanel = new QrCodePanel(this);
    formPanel = createFormPanel();
    formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    codePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    qrPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // True with a phone number starts on the QR view; true without one falls back to the SMS form;
    // false starts on the notification view.
    if (showQrLogin) {
      if (StringUtils.hasText(getPhoneNumber())) {
        showQrView();
      } else {
        showSmsInputView();
      }
    } else {
      showCodeView();
    }
    root.add(codePanel);
    root.add(qrPanel);
    root.add(formPanel);
    // all three views take the size of the larger of the code and form views
    final Dimension size = new Dimension(
        Math.max(codePanel.getPreferredSize().width,
            formPanel.getPreferredSize().width),
        Math.max(codePanel.getPreferredSize().height,
            formPanel.getPreferredSize().height));
    codePanel.setPreferredSize(size);
    formPanel.setPreferredSize(size);
    // The QR view's own size is not part of the maximum, so it is given the code/form size even if
    // it would prefer more.
    qrPanel.setPreferredSize(size);
    layoutContent(root);
  }

  protected JPanel createSmsLinkPanel() {
    JPanel link;
    JTextPane linkPanel = HtmlPaneFactory.getInstance().createLink(
        Messages.get("Modern_SMS_Dialog_Enter_Code_Link"),
        e -> showSmsInputView());
    BaseTheme.updateTextPaneStyle(linkPanel, false);
    linkPanel.setOpaque(false);
    ReadOnlyUiUtils.applyFont(linkPanel, getHelpFont());
    resendLink = HtmlPaneFactory.getInstance().createLink(
        Messages.get("Modern_SMS_Dialog_Resend_Link"),
        unused -> onResend());
    BaseTheme.updateTextPaneStyle(resendLink, false);
    resendLink.setOpaque(false);
    ReadOnlyUiUtils.applyFont(resendLink, getHelpFont());
    boolean pinValid = StringUtils.hasText(phoneNumber);

    // With a phone number the row reads resend, enter-code, QR; without one the QR link is left
    // out.
    if (pinValid) {
      JTextPane qrLink = HtmlPaneFactory.getInstance()
          .createLink(Messages.get("Login_with_QR_code"), e -> showQrView());
      BaseTheme.updateTextPaneStyle(qrLink, false);
      qrLink.setOpaque(false);
      ReadOnlyUiUtils.applyFont(qrLink, getHelpFont());
      link = ComponentHelper.createHorizontalPanelWith(new Component[] { resendLink,
          ComponentHelper.createSmallSpacer(), linkPanel,
          ComponentHelper.createSmallSpacer(), qrLink });
    } else {
      link = ComponentHelper.createHorizontalPanelWith(new Component[] { resendLink,
          ComponentHelper.createSmallSpacer(), linkPanel });
    }
    link.setOpaque(false);

    final JPanel linkPanelContainer = new JPanel(new BorderLayout());
    linkPanelContainer.setOpaque(false);
    final JPanel smlLinkPanel = ComponentHelper.createHorizontalPanelWith(new Component[] {
        link, ComponentHelper.createSmallSpacer(), createBodyPane() });
    // With a footer, the links sit beside the body pane from createBodyPane; without one, only the
    // link row goes into the container.
    linkPanelContainer.add(hasFooter() ? smlLinkPanel : link, BorderLayout.CENTER);
    smlLinkPanel.setOpaque(false);
    return linkPanelContainer;
  }

  protected JTextPane createBackLink() {
    JTextPane backPane = HtmlPaneFactory.getInstance().createLink(
        Messages.get("SMS_Dialog_Back_Button"),
        unused -> {
          // Returns to whichever view the dialog started from in QR mode, or to the notification
          // view otherwise.
          if (showQrLogin) {
            showQrView();
          } else {
            showCodeView();
          }
        });
    BaseTheme.updateTextPaneStyle(backPane, false);
    backPane.setOpaque(false);
    return backPane;
  }

  protected JPanel createTopPanel(final boolean showBack) {
    boolean whiteLabel;
    JPanel top = new JPanel(new BorderLayout());
    top.setOpaque(false);
    // showBack false gives no back link. With it true, the link is always added outside QR mode,
    // but in QR mode only when a phone number exists. The help pane on the right is omitted for
    // white-label installs in every branch.
    if (!showBack) {
      whiteLabel = isWhiteLabel();
    } else {
      if (!showQrLogin) {
        top.add(createBackLink(), BorderLayout.WEST);
        whiteLabel = isWhiteLabel();
      } else {
        if (!StringUtils.isEmpty(phoneNumber)) {
          top.add(createBackLink(), BorderLayout.WEST);
        }
        whiteLabel = isWhiteLabel();
      }
    }
    if (!whiteLabel) {
      top.add(
          createHtmlPane(unused -> initHelpPane()),
          BorderLayout.EAST);
    }
    return top;
  }

  private void updateInputFields(String code, String progress) {
    javax.swing.SwingUtilities.invokeLater(() -> {
      codeField.setText(code);
      verifyField.setText(progress);
    });
  }

  private JPanel createFormPanel() {

    JPanel bodyPanel = new JPanel();

    bodyPanel.setLayout(new BorderLayout());
    Color bodyColor = UIManager
        .getColor("LoginAuthenticationScreen.background");
    bodyPanel.setBackground(bodyColor);

    codeField.setEnabled(true);
    codeField.getDocument().addDocumentListener(new CodeFieldListener(this));
    // Removing the forward traversal keys stops Tab from moving focus out of codeField, so Tab
    // reaches LoginKeyAdapter as an ordinary key event.
    codeField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        new HashSet<>());
    codeField.addKeyListener(new LoginKeyAdapter(this));

    verifyField.addFocusListener(new TrimOnFocusLost(this));
    // Starts disabled; the second half is only typed after the first is complete.
    verifyField.setEnabled(false);
    verifyField.getDocument().addDocumentListener(new VerifyFieldListener(this));

    // Embedded dialogs resize the help font to the base font size. Labels and fields use 4 points
    // more than the base size, so a base of 12 gives 16.
    Font helpFont = isEmbedded() ? ClientFonts.getInstance().deriveFont(getHelpFont(),
        Dimens.getBaseFontSize()) : getHelpFont();

    Font lblFont = ClientFonts.getInstance().deriveFont(helpFont,
         4 + Dimens.getBaseFontSize());

    submitButton = createStyledButton(okAction, helpFont);

    // Both fields take the submit button's height so the row lines up.
    codeField.setPreferredSize(new Dimension(
        codeField.getPreferredSize().width, submitButton.getPreferredSize().height));
    verifyField.setPreferredSize(new Dimension(
        verifyField.getPreferredSize().width, submitButton.getPreferredSize().height));

    JLabel usernameLabel = new JLabel(
        StringUtils.format(MessageTags.USER_NAME_FORMAT.getText(),
            new String[] { username }));

    usernameLabel.setFont(lblFont);

    JPanel contentPane = new JPanel();
    contentPane
        .setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    JPanel usernamePanel;

    JPanel inputPanelContainer;
    JPanel smsPanel;

    smsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    smsPanel.setOpaque(false);

    usernamePanel = new JPanel();
    usernamePanel.setLayout(new BoxLayout(usernamePanel, BoxLayout.Y_AXIS));
    usernamePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    usernameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    inputPanelContainer = new JPanel(new BorderLayout());

    codeField.setFont(lblFont);
    verifyField.setFont(lblFont);

    smsPanel.add(codeField);
    smsPanel.add(verifyField);
    smsPanel.add(submitButton);

    usernameLabel.setOpaque(false);

    // Tags the label and both fields with JTS_COMPONENT_FONT_PROTECTED set to true, marking the
    // enlarged font chosen here.
    ComponentHelper.putProtectedValue(usernameLabel, "JTS_COMPONENT_FONT_PROTECTED", Boolean.valueOf(true));
    ComponentHelper.putProtectedValue(codeField, "JTS_COMPONENT_FONT_PROTECTED", Boolean.valueOf(true));
    ComponentHelper.putProtectedValue(verifyField, "JTS_COMPONENT_FONT_PROTECTED", Boolean.valueOf(true));

    Color color = UIManager
        .getColor("LoginAuthenticationSMS.foreground");
    // Notice line naming the delivery target, formatted into the SMS notice text and drawn in the
    // SMS foreground colour.
    Component phnBox = ComponentFactory.createPanel(ComponentFactory.createLabel(
        StringUtils.format(
            MessageTags.SMS_NOTICE_FORMAT.getText(),
            new String[] { MessageTags.SMS_TARGET_FORMAT.format(getDeliveryTarget()) }),
        lblFont, color), FlowLayout.LEFT);

    usernamePanel.add(ComponentFactory.createPanel(usernameLabel, 0));
    usernamePanel.add(inputPanelContainer);
    inputPanelContainer.add(smsPanel, BorderLayout.WEST);

    inputPanelContainer.setOpaque(false);
    usernamePanel.setOpaque(false);

    contentPane.setOpaque(false);

    contentPane.add(LoginSpacing.verticalStrut(5));
    contentPane.add(phnBox);
    contentPane.add(LoginSpacing.verticalStrut(Size.S));
    contentPane.add(ComponentFactory.createPanel(usernamePanel, FlowLayout.LEFT));

    contentPane.add(LoginSpacing.verticalStrut(Size.L));

    JTextPane supportPane = HtmlPaneFactory.getInstance()
        .createLink(MessageTags.SMS_SUPPORT_LINK.getText(), helpFont,
            unused -> UrlConfig.SMS_SUPPORT.open());
    BaseTheme.updateTextPaneStyle(supportPane, false);
    supportPane.setOpaque(false);

    contentPane.add(ComponentFactory.createPanel(supportPane, FlowLayout.LEFT));

    if (hasFooter()) {
      contentPane.add(LoginSpacing.verticalStrut(Size.L));
      JPanel footer = createBodyPane();
      contentPane.add(ComponentFactory.createPanel(footer, FlowLayout.LEFT));
    }
    JPanel primaryPanel = new JPanel(new BorderLayout());
    primaryPanel.setOpaque(false);

    primaryPanel.add(contentPane, BorderLayout.NORTH);
    // The form always asks for a back link; createTopPanel still leaves it out in QR mode without
    // a phone number.
    bodyPanel.add(createTopPanel(true), BorderLayout.NORTH);
    bodyPanel.add(primaryPanel, BorderLayout.CENTER);

    return bodyPanel;
  }

  /**
   * Resets submitted before disposing, so code that reads submitted after close sees a cancel even
   * if an earlier resend had set it.
   */
  protected void onCancel() {
    submitted = false;
    dispose();
  }

  @Override
  protected void cancelAndClose() {
    super.cancelAndClose();
    dispose();
  }

  /**
   * Puts the notification view into its sent state and hides the resend link. It then marks the
   * dialog submitted and read-only, clears persistent and completes the result with the request.
   * An embedded dialog stays open; any other is disposed.
   */
  protected void onResend() {
    codePanel.onNotificationSent();
    resendLink.setVisible(false);
    submitted = true;
    readOnly = true;
    persistent = false;
    result.complete(this.getRequest());
    if (isEmbedded()) {
      return;
    }
    dispose();
  }

  protected void onSubmit() {
    // Both halves are normalised and joined in order, codeField first, so the stored code is the
    // first half followed by the second.
    String itemsToBeSent = ProgramUtils
        .normalize(codeField.getText()) +
        ProgramUtils
            .normalize(verifyField.getText());
    // an empty code keeps the dialog open
    if (!StringUtils.hasText(itemsToBeSent)) {
      return;
    }
    submitted = true;
    securityCode = itemsToBeSent;
    dispose();
  }

  private void showCodeView() {
    codePanel.setVisible(true);
    formPanel.setVisible(false);
    qrPanel.setVisible(false);
    // No default button here, so Enter does not submit from the notification or QR view.
    getRootPane().setDefaultButton(null);
  }

  private void showQrView() {
    qrPanel.setVisible(true);
    formPanel.setVisible(false);
    codePanel.setVisible(false);
    getRootPane().setDefaultButton(null);
  }

  public void showSmsInputView() {
    codePanel.setVisible(false);
    formPanel.setVisible(true);
    qrPanel.setVisible(false);
    // With a code length of 6 and six characters already typed, focus moves to verifyField and it
    // is enabled; with fewer, focus returns to codeField and verifyField is disabled again.
    if (StringUtils.nullToEmpty(codeField.getText())
        .trim().length() >= settings.getCodeLength()) {
      verifyField.requestFocus();
      verifyField.setEnabled(true);
    } else {
      codeField.requestFocus();
      verifyField.setEnabled(false);
    }

    // buildLayout can show this view before layoutContent places the panels, and the button may
    // then have no root pane, so the default button is set only when one exists.
    JRootPane rootPane = SwingUtilities.getRootPane(submitButton);
    if (null == rootPane) {
      return;
    }
    rootPane.setDefaultButton(submitButton);
  }
}
