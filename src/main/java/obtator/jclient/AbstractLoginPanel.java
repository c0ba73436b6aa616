/*
 * Builds the shared Swing layout of a login panel: user name and password rows, a show-password
 * toggle and caps-lock icon, a more/less link, a virtual-keyboard toggle, a header and a painted
 * background, leaving sizing and initial component creation to subclasses. The constructor runs
 * initComponents, createLoginForm, createMainPanel and layoutForm in that order. The create*
 * builders store the rows and buttons they make in fields that the later update methods read. As a
 * TradingModeListener it reacts to paper/live switches through the owning BaseLoginWindow by
 * toggling the banner, swapping row borders and background, and updating the login button.
 * refreshIcons re-reads UIManager entries to re-theme components already built, and refreshLayout
 * defers its work to the event queue.
 */
package obtator.jclient;

import static obtator.jclient.LoginSpacing.horizontalStrut;
import static obtator.jclient.LoginSpacing.scaledSize;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import trader.common.ImageProvider;
import trader.common.TradingModeListener;
import obtator.feature.configure.language.LocaleManager;
import obtator.jclient.ModernLoginUIConstants.Size;
import obtator.ji18n.Messages;
import obtator.jtscomponents.plaf.LauncherTextFieldUI;
import obtator.jutils.WeakSet;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;

public abstract class AbstractLoginPanel extends JPanel implements TradingModeListener {

  /**
   * Fraction of screen height above which adjustWindowPosition pins the window near the top
   * instead of centering it; on a 1080-pixel screen the threshold is 918 pixels.
   */
  protected static final double SCREEN_HEIGHT_RATIO = 0.85;
  /**
   * Pixel gap kept between the top screen inset and a pinned window's top edge.
   */
  private static final int GAP = 10;
  protected static final int MARGIN = scaledSize(Size.M);
  /**
   * Padding of MARGIN on all four sides; the line borders below wrap it so the text sits inside
   * the drawn edge.
   */
  protected static final Border emptyBorder = BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN);
  /**
   * Draws left, right and bottom edges but no top one, so rows stacked vertically show a single
   * dividing line rather than a doubled one. The color is read from UIManager once, when the class
   * is initialized, so a later theme change does not recolor it.
   */
  protected static final Border bottomLineBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createMatteBorder(0, 1, 1, 1, UIManager.getColor("LoginInput.borderColor")), emptyBorder);
  /**
   * Same as bottomLineBorder with the top edge added; onTradingModeChanged gives it to the user
   * name rows in live mode.
   */
  protected static final Border fullLineBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("LoginInput.borderColor")), emptyBorder);
  protected final BaseLoginWindow loginWindow;
  /**
   * Drawn at the panel origin by paintComponent when non-null; assigned by updateBackground and
   * rescaled by updateBackgroundImage.
   */
  protected Image backgroundImage;
  protected LanguageMenu loginForm;
  // Header panel
  protected JPanel headerPanel;
  // user name section
  protected JPanel userNamePanel;
  /**
   * Holds the user name row built when createInputPanel is called with includeFieldPanel false;
   * onTradingModeChanged restyles it only when it exists.
   */
  protected JPanel secondaryUserNamePanel;
  // other controls
  protected JButton moreButton;
  // option panel
  private JPanel optionsPanel;
  protected JLabel logoLabel;
  private JLabel userNameIconLabel;
  private JLabel passwordIconLabel;
  private JLabel passwordHintLabel;
  /**
   * Virtual keyboard panel taken from the window in the constructor; withKeyboardPanel hides it
   * and the keyboard button toggles it.
   */
  protected JPanel keyboardPanel;

  private JButton keyboardButton;

  // password section
  protected SimulatedTradingBanner fieldPanel;
  private JPanel passwordPanel;
  private JLabel capsLockLabel;

  //  Show password check box section
  private final WeakSet<JCheckBox> showPasswordBoxes = new WeakSet<>();

  public LanguageMenu getLoginForm() {
    return loginForm;
  }

  public JPanel getHeaderPanel() {
    return headerPanel;
  }

  /**
   * True when the compact login dialogs are disabled, the inverse of isCompactLayout; it gates
   * background image assignment and layout refresh.
   */
  private boolean isCompactMode() {
    return !isCompactLayout();
  }

  protected ImageProvider getLiveBackground() {
    return (ImageProvider) UIManager.get("ModernLogindefaultLive.backgroundimage");
  }

  protected ImageProvider getPaperBackground() {
    return (ImageProvider) UIManager.get("ModernLogindefaultPaper.backgroundimage");
  }

  protected abstract int getPreferredHeight();

  protected abstract int getPreferredWidth();

  protected JPanel getOptionsPanel() {
    return optionsPanel;
  }

  protected JPanel getFieldPanel() {
    return fieldPanel;
  }

  protected JPanel getPasswordPanel() {
    return passwordPanel;
  }

  protected JLabel getCapsLockLabel() {
    return capsLockLabel;
  }

  /**
   * The abstract hooks run during superclass construction, so subclass field initializers have not
   * run yet when initComponents executes. createLoginForm reads logoLabel, so it only sees a logo
   * that initComponents has set, and layoutForm comes last because it adds the login form created
   * just before.
   */
  public AbstractLoginPanel(BaseLoginWindow window) {
    loginWindow = window;
    initComponents();
    loginForm = createLoginForm();
    keyboardPanel = createMainPanel();
    layoutForm();
  }

  protected abstract void initComponents();

  protected void layoutForm() {
    // The fixed preferred size and transparency apply only in the non-compact layout.
    if (!isCompactLayout()) {
      setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
      setOpaque(false);
    }

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    // The language form is added only when it reports that it should be displayed.
    if (loginForm.shouldDisplay()) {
      add(loginForm);
    }
  }

  public JPanel withKeyboardPanel(JPanel leftPanel) {
    JPanel mp = new JPanel();
    mp.setOpaque(false);
    // The compact layout stacks the form above the keyboard; otherwise the keyboard sits to the
    // right of the form.
    mp.setLayout(new BoxLayout(mp, isCompactLayout() ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
    mp.add(leftPanel);
    mp.add(keyboardPanel);
    keyboardPanel.setAlignmentY(JPanel.CENTER_ALIGNMENT);
    // The keyboard starts hidden; the keyboard button's listener shows it and widens the panel.
    keyboardPanel.setVisible(false);
    return mp;
  }

  protected JPanel createMainPanel() {
    VirtualKeyboardPanel vkp = loginWindow.getVirtualKeyboardPanel();
    if (!isCompactLayout()) {
      // Right padding for the keyboard is added in the wide layout only.
      vkp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, scaledSize(Size.XL)));
    }
    return vkp;
  }

  protected LanguageMenu createLoginForm() {
    // Passes logoLabel as it stands at construction time, which is null unless initComponents
    // assigned it.
    return new LanguageMenu(LocaleManager.getCurrentLocale(), loginWindow, this.logoLabel);
  }

  protected JLabel createImageLabel(ImageProvider provider) {
    JLabel label = new JLabel(provider.getIcon());
    label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    label.setOpaque(false);
    return label;
  }



  @Override
  protected void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    if (backgroundImage != null) {
      // This panel is the observer: it repaints once a scaled image is ready, instead of the
      // event thread spinning until it is.
      graphics.drawImage(backgroundImage, 0, 0, this);
    }
  }

  protected JPanel createInputPanel(JTextField textField, JPasswordField passwordField) {
    return createInputPanel(textField, passwordField, true);
  }

  /**
   *
   * @param textField
   * @param passwordField
   * @param includeFieldPanel
   *          whether the field panel and the primary user name panel are used
   *          instead of the alternate banner and the secondary user name panel
   * @return the input panel
   */
  protected JPanel createInputPanel(JTextField textField, JPasswordField passwordField, boolean includeFieldPanel) {
    // Stacks an optional trading banner, a user name row and a password row vertically. When the
    // window shows a banner, a new one is stored in fieldPanel on every call, but it is added here
    // only when includeFieldPanel is true; otherwise the window's alternate banner is added
    // instead.
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    if (loginWindow.showsTradingBanner()) {
      fieldPanel = loginWindow.createTradingBanner();
      panel.add(includeFieldPanel ? fieldPanel : loginWindow.createAlternateTradingBanner());
    }

    // user name panel
    if (includeFieldPanel) {
      userNamePanel = createUserNamePanel(textField);
      userNamePanel.setBorder(bottomLineBorder);
      panel.add(userNamePanel);
    } else {
      secondaryUserNamePanel = createUserNamePanel(textField);
      secondaryUserNamePanel.setBorder(bottomLineBorder);
      panel.add(secondaryUserNamePanel);
    }

    // password panel
    passwordPanel = createPasswordPanel(passwordField);
    panel.add(passwordPanel);
    return panel;
  }

  protected JPanel createUserNamePanel(JTextField textField) {
    // The icon label is created, and the client property set, only while the label does not exist
    // yet; after that, including when refreshIcons created it first, the same label is reused.
    // Because a Swing component has one parent, adding it to a new row moves it out of the earlier
    // one.
    if (userNameIconLabel == null) {
      userNameIconLabel = new JLabel((Icon) UIManager.get("ModernLoginusernameIcon"));
      textField.putClientProperty("userNameField", userNameIconLabel);
    }
    // A 10-pixel right padding separates the icon from the field text.
    userNameIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

    styleTextField(textField);
    textField.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
    // The compact layout gives the user name field 20 columns, the wide layout 18.
    textField.setColumns(isCompactLayout() ? 20 : 18);
    textField.setOpaque(false);

    JPanel userNamePanel = ComponentHelper.createTransparentPanel(0, new Component[]{userNameIconLabel, textField});
    return userNamePanel;
  }

  private void styleTextField(JTextField textField) {
    // The field's own border is removed, so the outline comes from the line border on the
    // enclosing row.
    textField.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
    textField.setUI((LauncherTextFieldUI) LauncherTextFieldUI.createUI(textField));
    textField.setBorder(null);
  }

  protected JPanel createPasswordPanel(JPasswordField passwordField) {
    if (passwordIconLabel == null) {
      passwordIconLabel = new JLabel((Icon) UIManager.get("ModernLoginpasswordIcon"));
      passwordField.putClientProperty("passwordField", passwordIconLabel);
    }
    passwordIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

    registerPasswordField(passwordField);
    // 12 columns in both layouts, unlike the user name field's 18 or 20.
    passwordField.setColumns(12);
    passwordField.setOpaque(false);
    passwordField.setBorder(null);

    passwordHintLabel = loginWindow.getPasswordHintLabel();
    passwordHintLabel.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
    BaseLoginWindow.getUiHelper().applyFont(passwordHintLabel, getTextFont());
    capsLockLabel = new JLabel((Icon) UIManager.get("ModernLogincaplock"));
    capsLockLabel.setToolTipText(Messages.getString("Cap_Lock_Warning"));
    // The caps lock state is sampled once, when the row is built; this method does not update the
    // icon's visibility afterwards.
    capsLockLabel.setVisible(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));

    JCheckBox showPasswordBox = createShowPasswordBox(passwordField);
    showPasswordBox.setIcon(UIManager.getIcon("ModernLoginshowpasswordIcon"));
    showPasswordBox.setSelectedIcon(UIManager.getIcon("ModernLoginhidepasswordIcon"));
    // Registered so refreshIcons can re-theme it after a theme switch.
    showPasswordBoxes.add(showPasswordBox);

    JPanel passPanel;
    // With an options panel, the show-password box and caps-lock icon are grouped into
    // optionsPanel, which getOptionsPanel exposes; otherwise they sit directly in the row and
    // optionsPanel keeps its previous value.
    if (loginWindow.showsOptionsPanel()) {
      optionsPanel = ComponentHelper.createTransparentPanel(0, new Component[]{showPasswordBox, capsLockLabel});
      passPanel = ComponentHelper.createTransparentPanel(0, new Component[]{passwordIconLabel, passwordField, optionsPanel});
    } else {
      passPanel = ComponentHelper.createTransparentPanel(0, new Component[]{passwordIconLabel, passwordField, showPasswordBox, capsLockLabel});
      loginWindow.onUseSsl();
    }
    passPanel.setBorder(bottomLineBorder);
    return passPanel;
  }

  private JCheckBox createShowPasswordBox(JPasswordField passwordField) {
    JCheckBox showPasswordBox = new JCheckBox();
    showPasswordBox.setOpaque(false);
    showPasswordBox.setFocusPainted(false);
    // The look-and-feel echo character is captured now, so unticking restores the mask even after
    // the field has shown plain text.
    char echoChar = (Character) UIManager.get("PasswordField.echoChar");
    // Ticked means the text is visible, which matches a field that has no echo character set.
    showPasswordBox.setSelected(!passwordField.echoCharIsSet());
    showPasswordBox.addItemListener(
        event -> passwordField.setEchoChar((char) (event.getStateChange() == ItemEvent.SELECTED ? 0 : echoChar)));
    return showPasswordBox;
  }

  private void registerPasswordField(JPasswordField passwordField) {
    BaseLoginWindow.getUiHelper().applyStyle(passwordField);
  }

  protected Font getTextFont() {
    return loginWindow.getLoginButton().getFont();
  }

  protected JPanel createEastPanel() {
    JPanel eastPanel = new JPanel(new BorderLayout());
    eastPanel.setOpaque(false);
    // The east component and its 5-pixel vertical padding are added only when the window supplies
    // one; otherwise an empty transparent panel is returned.
    if (loginWindow.getEastComponent() != null) {
      eastPanel.add(loginWindow.getEastComponent(), BorderLayout.EAST);
      eastPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    }

    return eastPanel;
  }

  /**
   * Creates the header panel showing the given text.
   *
   * @return the header panel
   */
  public JPanel createHeader(String serverTimeText) {
    JLabel timeLabel = new JLabel(serverTimeText);
    timeLabel.setFont(BaseLoginWindow.getUiHelper().deriveHeaderFont(getTextFont()));

    // Stored in headerPanel so the keyboard button can hide the header while the keyboard is shown
    // and bring it back afterwards.
    headerPanel = new JPanel(new BorderLayout());
    headerPanel.setOpaque(false);
    headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, scaledSize(Size.M), 0));

    headerPanel.add(timeLabel, BorderLayout.WEST);
    return headerPanel;
  }

  protected JPanel createCenteredButtonPanel() {
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.setOpaque(false);
    JButton button = loginWindow.getLoginButton();
    button.setForeground(UIManager.getColor("ModernLogin.foreground"));
    // The window applies its own updates to the shared login button after the foreground color is
    // set.
    loginWindow.updateLoginButton(button);
    buttonPanel.add(button, BorderLayout.CENTER);
    return buttonPanel;
  }

  protected JPanel createMoreButtonPanel() {
    // Must be assigned before updateMoreButton, which dereferences moreButton; refreshIcons relies
    // on this method having run for the same reason.
    moreButton = new JButton();
    moreButton.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
    moreButton.putClientProperty("SUPPRESS_FOCUS_EFFECT", Boolean.TRUE);
    updateMoreButton();

    moreButton.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
    BaseLoginWindow.getUiHelper().applyFont(moreButton, getTextFont());
    BaseLoginWindow.getUiHelper().styleLinkButton(moreButton);

    moreButton.addActionListener(new ToggleActionListener(this));

    // The compact layout right-aligns the more link; the wide layout centers it.
    JPanel morePanel = new JPanel(new FlowLayout(isCompactLayout() ? FlowLayout.RIGHT : FlowLayout.CENTER));
    morePanel.setOpaque(false);
    morePanel.add(moreButton);
    return morePanel;
  }

  protected boolean isCompactLayout() {
    return LoginDialogsMgr.isEnabled();
  }

  public JPanel createKeyboardRow() {
    JPanel row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.setOpaque(false);

    JPanel moreButtonPanel = createMoreButtonPanel();
    // Stored so refreshIcons can re-theme it. Compact puts a leading strut and the keyboard button
    // before the more link; wide puts the more link first, then the keyboard button and a trailing
    // strut, inside 35 pixels of left and 10 of bottom padding.
    keyboardButton = createKeyboardButton();
    if (isCompactLayout()) {
      row.add(horizontalStrut(Size.L));
      keyboardButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
      row.add(keyboardButton);
      row.add(moreButtonPanel);
    } else {
      keyboardButton.setAlignmentX(JButton.RIGHT_ALIGNMENT);
      row.add(moreButtonPanel);
      row.add(keyboardButton);
      row.setBorder(BorderFactory.createEmptyBorder(0, 35, 10, 0));
      row.add(horizontalStrut(Size.L));
    }

    return row;
  }

  /*
   * Creates the virtual keyboard button, which toggles the keyboard panel.
   */
  protected JButton createKeyboardButton() {
    JButton keyboardButton = new JButton();
    keyboardButton.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
    keyboardButton.setIcon((Icon) UIManager.get("ModernonScreenKeyboardunselected"));
    keyboardButton.setRolloverIcon((Icon) UIManager.get("ModernonScreenKeyboardselected"));
    keyboardButton.addActionListener(event -> {
      // visibility is the state before the click, and resizeForKeyboard receives that old state: a
      // hidden keyboard (false) widens the panel, then becomes visible while the header is hidden;
      // a second click restores the base size and shows the header again.
      boolean visibility = keyboardPanel.isVisible();
      resizeForKeyboard(visibility);
      keyboardPanel.setVisible(!visibility);
      // The header exists only if createHeader has been called.
      if (headerPanel != null) {
        headerPanel.setVisible(visibility);
      }
    });

    BaseLoginWindow.getUiHelper().applyStyle(keyboardButton);
    return keyboardButton;
  }

  protected void resizeForKeyboard(boolean visibility) {
    // The compact layout keeps its size unchanged here.
    if (isCompactLayout()) {
      return;
    }
    // true means the keyboard is about to be hidden, so the base preferred size from the subclass
    // is restored.
    if (visibility) {
      setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
      refreshLayout();
      return;
    }

    int keyboardWidth = 0;
    if (!loginWindow.isAlternateLayout()) {
      // Only a third of the keyboard's preferred width is added, and none in the alternate layout;
      // a 600-pixel keyboard on a 400-pixel panel gives a preferred width of 600.
      keyboardWidth = keyboardPanel.getPreferredSize().width / 3;
    }

    setPreferredSize(new Dimension(getPreferredWidth() + keyboardWidth, getPreferredHeight()));
    refreshLayout();
  }

  final void adjustWindowPosition() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    // On a 1920 by 1080 screen the limit is 918, so an 800 by 950 window is placed at x = (1920 -
    // 800) / 2 = 560 and y = top inset + 10. x is computed from the full screen width, without the
    // side insets.
    if (screenSize.height * SCREEN_HEIGHT_RATIO < loginWindow.getHeight()) {
      Insets screenInsets = toolkit.getScreenInsets(getGraphicsConfiguration());
      int x = (screenSize.width - loginWindow.getWidth()) / 2;
      // The move is queued on the event thread; x and screenInsets are computed now and captured
      // by the lambda.
      SwingUtilities.invokeLater(() -> {
        loginWindow.setLocation(x, screenInsets.top + GAP);
      });
    } else {
      loginWindow.centerOnScreen();
    }
  }

  final void updateMoreButton() {
    moreButton.setHorizontalTextPosition(SwingConstants.LEFT);
    // Collapsed shows MORE with an expand icon, expanded shows LESS with a collapse icon; the
    // compact layout uses the right-pointing variants. The text sits to the left of the icon.
    if (!loginWindow.isMorePanelExpanded()) {
      moreButton.setIcon((Icon) UIManager.get(isCompactLayout() ? "ModernMorePanelRightExpandIcon" : "ModernMorePanelExpandIcon"));
      moreButton.setText(MessageTags.MORE.getText());
    } else {
      moreButton.setText(MessageTags.LESS.getText());
      moreButton.setIcon((Icon) UIManager.get(isCompactLayout() ? "ModernMorePanelRightCollapseIcon" : "ModernMorePanelCollapseIcon"));
    }
    // The text width changes between MORE and LESS, so the button is marked for layout as well as
    // repainted.
    moreButton.invalidate();
    moreButton.repaint();
  }

  protected void updateBackground(boolean paper) {
    // The image is assigned only when the compact layout is off; otherwise backgroundImage keeps
    // its previous value.
    if (isCompactMode()) {
      if (paper) {
        backgroundImage = getPaperBackground().getImage();
      } else {
        backgroundImage = getLiveBackground().getImage();
      }
    }

    LoginPanelView lpv = loginWindow.getLoginPanelView();
    // Backgrounds are reapplied only once the view exists and its right panel has been built.
    if (lpv != null && lpv.getRightPanel() != null) {
      loginWindow.applyBackground((JComponent) lpv.asPanel());
      loginWindow.applyBackground((JComponent) lpv.getLeftPanel());
      loginWindow.applyBackground((JComponent) lpv.getRightPanel());
      loginWindow.applyBackground(lpv.getScrollPane());
    }
    refreshLayout();
  }

  public void refreshLayout() {
    // Runs only outside the compact layout, and the refresh happens later on the event queue,
    // after the current event finishes.
    if (isCompactMode()) {
      SwingUtilities.invokeLater(new RefreshTask(this));
    }
  }

  final boolean isNotAlternate() {
    return !loginWindow.isAlternateLayout();
  }

  public void onTradingModeChanged() {
    // The trading banner in fieldPanel is shown only in paper trading.
    boolean paperTrading = loginWindow.isPaperTrading();
    if (fieldPanel != null) {
      fieldPanel.setVisible(paperTrading);
    }

    if (paperTrading) {
      loginWindow.getTradingModePanel().setPaperTrading(paperTrading);
      updateBackground(true);
      // In paper mode the user name borders change only when neither demo caption fields nor
      // secondary login apply; in live mode they always become fullLineBorder. Every branch ends
      // by updating the login button. The branches that restyle userNamePanel need
      // createInputPanel to have been called with includeFieldPanel true.
      if (loginWindow.getLoginSettings().addDemoCaptionFields()) {
        loginWindow.updateLoginButton(loginWindow.getLoginButton());
      } else if (supportsSecondaryLogin()) {
        loginWindow.updateLoginButton(loginWindow.getLoginButton());
      } else {
        userNamePanel.setBorder(bottomLineBorder);
        if (secondaryUserNamePanel != null) {
          secondaryUserNamePanel.setBorder(bottomLineBorder);
        }
        loginWindow.updateLoginButton(loginWindow.getLoginButton());
      }

    } else {
      loginWindow.getTradingModePanel().setPaperTrading(paperTrading);
      updateBackground(false);
      // adjust user name padding
      userNamePanel.setBorder(fullLineBorder);
      if (secondaryUserNamePanel != null) {
        secondaryUserNamePanel.setBorder(fullLineBorder);
      }
      loginWindow.updateLoginButton(loginWindow.getLoginButton());
    }

    // Focus goes back to the window's chosen field after the mode change.
    if (loginWindow.getFocusField() != null) {
      loginWindow.getFocusField().requestFocusInWindow();
    }

    invalidate();
    repaint();
  }

  protected boolean supportsSecondaryLogin() {
    // Only a LoginWindow can report demo availability; any other window type yields false.
    boolean demoAvailable = loginWindow instanceof LoginWindow;
    if (!demoAvailable) {
      return false;
    }
    demoAvailable = ((LoginWindow) loginWindow).isDemoAvailable();

    return demoAvailable;
  }

  final void updateBackgroundImage() {
    int width = loginWindow.getWidth();
    // Rescales only when the window width differs from the preferred width and an image is already
    // set: a 900-pixel window with a preferred width of 760 gets an image scaled to 900 by the
    // preferred height. flush releases the old image's cached data before it is replaced.
    if (width != getPreferredWidth()) {
      if (backgroundImage != null) {
        backgroundImage.flush();
        backgroundImage = loginWindow.isPaperTrading()
            ? getPaperBackground().getImage().getScaledInstance(width, getPreferredHeight(), Image.SCALE_DEFAULT)
            : getLiveBackground().getImage().getScaledInstance(width, getPreferredHeight(), Image.SCALE_DEFAULT);
      }
    }
    // revalidate and repaint run whether or not a new image was made.
    revalidate();
    repaint();
  }

  protected void refreshIcons() {
    // Re-reads each themed resource from UIManager after a theme change, creating the icon labels
    // that do not exist yet so the setIcon calls below have a target.
    if (this.logoLabel != null) {
      this.logoLabel.setIcon(((ImageProvider) UIManager.get("ModernIBLogo")).getIcon());
    }
    if (passwordIconLabel == null) {
      passwordIconLabel = new JLabel();
    }
    passwordIconLabel.setIcon((Icon) UIManager.get("ModernLoginpasswordIcon"));
    showPasswordBoxes.forEach(jcb -> {
      jcb.setIcon(UIManager.getIcon("ModernLoginshowpasswordIcon"));
      jcb.setSelectedIcon(UIManager.getIcon("ModernLoginhidepasswordIcon"));
    });

    if (userNameIconLabel == null) {
      userNameIconLabel = new JLabel();
    }
    userNameIconLabel.setIcon((Icon) UIManager.get("ModernLoginusernameIcon"));

    if (passwordHintLabel != null) {
      passwordHintLabel.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
    }

    if (loginForm != null) {
      // The language form is emptied and rebuilt so its children pick up the new theme; its title
      // font and color are reapplied only in the wide layout.
      loginForm.removeAll();
      loginForm.rebuild();
      if (!isCompactLayout()) {
        BaseLoginWindow.getUiHelper().applyTitleFont(loginForm.getTitleComponent());
        loginForm.getTitleComponent().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
      }
    }

    // Requires moreButton, so createMoreButtonPanel must have run before refreshIcons.
    updateMoreButton();

    loginWindow.refreshButtons();
    loginWindow.getSettingsView().refreshTheme();
    loginWindow.getTradingModePanel().updateIcons();
    loginWindow.refreshLabels();
    loginWindow.refreshPanels();
    BaseLoginWindow.getUiHelper().styleLinkButton(moreButton);

    if (keyboardButton != null) {
      keyboardButton.setIcon((Icon) UIManager.get("ModernonScreenKeyboardunselected"));
      BaseLoginWindow.getUiHelper().applyStyle(keyboardButton);
      keyboardButton.setBackground(UIManager.getColor("ModernsmallButton.background"));
    }

    // capsLockLabel is only built by createPasswordPanel, so without a password row the method
    // stops here.
    if (capsLockLabel == null) {
      return;
    }
    capsLockLabel.setIcon((Icon) UIManager.get("ModernLogincaplock"));
  }
}
