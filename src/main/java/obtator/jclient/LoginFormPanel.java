/*
 * Lays out the credential side of the login window: a logo, a notice or message panel, the title,
 * user name and password inputs, action buttons, hints and a footer, stacked vertically inside a
 * centered form panel. initComponents decides whether a logo label is created. layoutForm runs the
 * superclass layout, builds the stack and calls onTradingModeChanged once every component is
 * added. Demo modes swap the credential rows for the layout from setupDemoPanel, and
 * setDemoVisible later shows or hides those rows. Preferred sizes are fixed pixel values chosen by
 * computeHeight and getPreferredWidth.
 */
package obtator.jclient;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import trader.common.ImageProvider;
import obtator.gstat.GstatMessagePanel;
import obtator.jsetting.JtsSettings;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;

public class LoginFormPanel
  extends AbstractLoginPanel
{
  private static final Logger LOG = LogManager.getLogger(LoginFormPanel.class);
  
  /**
   * getPreferredWidth uses SMALL_HEIGHT and XLARGE_HEIGHT as widths; the other three are the
   * heights computeHeight chooses from.
   */
  private static final int SMALL_HEIGHT = 700;
  private static final int COMPACT_HEIGHT = 440;
  private static final int MEDIUM_HEIGHT = 500;
  private static final int LARGE_HEIGHT = 550;
  private static final int XLARGE_HEIGHT = 800;
  
  private JPanel hintPanel;
  
  @Override
  protected int getPreferredHeight()
  {
    return computeHeight();
  }
  
  @Override
  protected int getPreferredWidth()
  {
    int[] guardState = ManagedDialog.getGuardState();
    int width = loginWindow.isExpandedLayout() ? 1 : 0;
    // Without a guard state, the regular layout is 700 pixels wide and the expanded one 800.
    if (guardState == null) {
      width = (width == 0) ? SMALL_HEIGHT : XLARGE_HEIGHT;
    }
    return width;
  }
  
  public LoginFormPanel(BaseLoginWindow loginWindow)
  {
    super(loginWindow);
  }
  
  @Override
  protected void initComponents()
  {
    int[] guardState = ManagedDialog.getGuardState();
    boolean skipLogo = this.loginWindow.isCompactMode();
    // Without a guard state, compact mode with a non-expanded layout returns with no logo at all.
    // Every other case creates the logo unless LoginDialogsMgr is enabled.
    if (guardState == null) {
      if (skipLogo)
      {
        skipLogo = loginWindow.isExpandedLayout();
        if (guardState == null) {
          if (!skipLogo) {
            return;
          }
          skipLogo = LoginDialogsMgr.isEnabled();
        }
      }
      else {
        skipLogo = LoginDialogsMgr.isEnabled();
      }
    }
    if (!skipLogo) {
      logoLabel = createImageLabel((ImageProvider) UIManager.get("ModernIBLogo"));
    }
  }
  
  @Override
  protected void layoutForm()
  {
    int[] guardState = ManagedDialog.getGuardState();
    super.layoutForm();
    JPanel formPanel = this;

    // Without a guard state, the form gets its own panel, centered by wrapFormPanel. The expanded
    // layout first adds an extra-large gap.
    if (guardState == null) {
      if (loginWindow.isExpandedLayout())
        add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.XL));
      formPanel = new JPanel();
    }
    
    formPanel.setOpaque(false);
    formPanel.setLayout(new GridBagLayout());
    GridBagConstraints formPanelConstraints = new GridBagConstraints();
    add(wrapFormPanel(formPanel));
    
    JPanel fields = new JPanel();
    fields.setOpaque(false);
    if (guardState == null)
    {
      // BoxLayout axis 1 is Y_AXIS, stacking the fields top to bottom.
      fields.setLayout(new BoxLayout(fields, 1));
      if (!LoginDialogsMgr.isEnabled())
      {
        // When LoginDialogsMgr is disabled, the message panel takes the place of the notice label,
        // and a WindowSizeListener for this form is attached to it.
        GstatMessagePanel panel = loginWindow.getMessagePanel();
        panel.addComponentListener(new WindowSizeListener(this));
        fields.add(panel);
        
        fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));
        if (guardState != null)
        {
          fields.add(createMessageLabel(MessageTags.LOGIN_NOTICE.getText()), Float.valueOf(0.0F));
        }
        
      } else {
        fields.add(createMessageLabel(MessageTags.LOGIN_NOTICE.getText()), Float.valueOf(0.0F));
      }
    } else {
      fields.add(createMessageLabel(MessageTags.LOGIN_NOTICE.getText()), Float.valueOf(0.0F));
    }
    
    LoginMode mode = loginWindow.getLoginMode();
    // in demo mode the demo layout replaces the regular credential fields
    demoLayout: {
      if (guardState == null)
      {
        // Built before setupDemoPanel because that method adds hintPanel to the fields.
        hintPanel = createHintPanel();
        if (mode.addDemoCaptionFields()) {
          setupDemoPanel(fields);
          if (guardState == null) {
            break demoLayout;
          }
        }
      }
      
      Font captionFont = getBaseFont();
      Font fieldFont = BaseLoginWindow.getFontScaler().scale(captionFont);
      loginWindow.getTitleLabel().setFont(fieldFont);
      fields.add(loginWindow.getTitleLabel());
      fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.M));
      fields.add(createInputPanel(loginWindow.getUserNameField(), loginWindow.getPasswordField()));
      
      if (guardState == null)
      {
        if (loginWindow.getOptionalComponent() != null) {
          fields.add(createOptionalPanel());
        }
      }
      
      boolean expandedLayout = loginWindow.isExpandedLayout();
      LoginWindow loginWindowFields = null;
      if (guardState == null)
      {
        if (expandedLayout) {
          fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));
        }
        // From here, expandedLayout is reused to mean that the window is a LoginWindow, whose
        // remote-settings and GDPR panels are used below.
        expandedLayout = loginWindow instanceof LoginWindow;
      }
      if (expandedLayout) {
        loginWindowFields = (LoginWindow) loginWindow;
      }
      
      if (guardState == null) {
        // The remote-settings panel is added hidden here, while setupDemoPanel adds the same panel
        // visible.
        if ((loginWindowFields != null) && (UrlConfig.isRemoteSettingsEnabled()))
        {
          fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));
          fields.add(loginWindowFields.getRemoteSettingsPanel());
          
          loginWindowFields.getRemoteSettingsPanel().setVisible(false);
        }
        
        fields.add(createActionPanel());
        fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.M));
        // This replaces the hint panel built at the start of the block, so hintPanel refers to the
        // one actually added on this path.
        hintPanel = createHintPanel();
        fields.add(hintPanel);
      }
      
      if (guardState == null) {
        if (loginWindowFields != null) {
          fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.S));
          fields.add(loginWindowFields.getGdprPanel());
          
          loginWindowFields.getGdprPanel().setVisible(false);
        }
        
      } else {
        loginWindowFields.getGdprPanel().setVisible(false);
      }
    }
    
    formPanel.add(fields, formPanelConstraints);

    add(createFooterPanel());
    add(Box.createVerticalGlue());
    
    onTradingModeChanged();
  }

  protected JPanel createHintPanel()
  {
    int[] guardState = ManagedDialog.getGuardState();
    JLabel hintTitle = loginWindow.getHintLabel();
    Font font = ModernFontSizeSelection.getScaledFont(getBaseFont(), ModernFontSizeSelection.SMALL);
    hintTitle.setFont(font);
    hintTitle.setOpaque(false);
    hintTitle.setForeground(UIManager.getColor("LoginInputhintText.foreground"));
    
    JTextPane hintLines = loginWindow.getHintTextPane();
    hintLines.setFont(font);
    hintLines.setOpaque(false);
    
    // FlowLayout alignment 0 is LEFT and 1 is CENTER.
    int panelAlignment = LoginDialogsMgr.isEnabled() ? 0 : 1;
    JPanel hintPanel = new JPanel(new FlowLayout(panelAlignment));
    hintPanel.setOpaque(false);
    if (guardState == null)
    {
      // With the customer hint setting on, a LoginWindow that reports no existing customer gets an
      // empty hint title, leaving only the hint lines.
      if (JtsSettings.isCustomerHintEnabled())
      {
        if (loginWindow instanceof LoginWindow)
        {
          if (!((LoginWindow) loginWindow).isExistingCustomer())
          {
            hintTitle.setText("");
          }
        }
      }
      hintPanel.add(ComponentHelper.createTransparentPanel(0, new Component[]{hintTitle, hintLines}));
    }
    // With a guard state, the returned panel stays empty.
    return hintPanel;
  }
  
  protected void setupDemoPanel(JPanel fields)
  {
    userNamePanel = createUserNamePanel(loginWindow.getUserNameField());
    int[] guardState = ManagedDialog.getGuardState();
    userNamePanel.setBorder(fullLineBorder);
    fields.add(userNamePanel);

    LoginWindow loginWindowFields;
    // Without a guard state, every window gets the user name row, the action panel and the hint. A
    // LoginWindow also gets its GDPR panel and, with remote settings enabled, its remote-settings
    // panel, both made visible here.
    if (guardState == null)
    {
      loginWindowFields = (loginWindow instanceof LoginWindow) ? (LoginWindow) loginWindow : null;
    }
    else
    {
      loginWindowFields = (LoginWindow) loginWindow;
    }
    
    if (guardState == null)
    {
      if ((loginWindowFields != null) && (UrlConfig.isRemoteSettingsEnabled())) {
        fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));
        loginWindowFields.getRemoteSettingsPanel().setVisible(true);
        fields.add(loginWindowFields.getRemoteSettingsPanel());
        LOG.trace("setupDemoPanel(): {}", Boolean.valueOf(loginWindowFields.getRemoteSettingsPanel().isVisible()));
      }

      fields.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));
      fields.add(createActionPanel());
      fields.add(hintPanel);
    }

    if ((guardState == null) && 
      (loginWindowFields != null)) {
      loginWindowFields.getGdprPanel().setVisible(true);
      fields.add(loginWindowFields.getGdprPanel());
    }
  }

  /**
   * Shows or hides the field, title and password rows together. Without a guard state, the hint
   * follows them. The user name panel gets the bottom-line border when the rows are shown and the
   * full-line border when they are hidden.
   */
  public void setDemoVisible(boolean visible)
  {
    int[] guardState = ManagedDialog.getGuardState();
    getFieldPanel().setVisible(visible);
    loginWindow.getTitleLabel().setVisible(visible);
    getPasswordPanel().setVisible(visible);
    
    JPanel panel = hintPanel;
    if (guardState == null)
    {
      panel.setVisible(visible);
      if (visible)
      {
        userNamePanel.setBorder(bottomLineBorder);
        if (guardState == null) {
          return;
        }
      }
      panel = userNamePanel;
    }
    panel.setBorder(fullLineBorder);
  }
  
  /**
   * Without a guard state, the result is 550 pixels when LoginDialogsMgr is disabled and the
   * message panel exists with a positive height. Otherwise it is 500 with remote settings enabled
   * and 440 without. A Swing component's height stays 0 until it has been laid out, so the result
   * can change between calls.
   */
  final int computeHeight() {
    int[] guardState = ManagedDialog.getGuardState();
    boolean useMedium = LoginDialogsMgr.isEnabled();
    if (guardState == null) {
      if (!useMedium)
      {
        GstatMessagePanel messagePanel = loginWindow.getMessagePanel();
        if ((messagePanel != null) && (loginWindow.getMessagePanel().getHeight() > 0))
        {
          return LARGE_HEIGHT;
        }
      }
      useMedium = UrlConfig.isRemoteSettingsEnabled();
      return useMedium ? MEDIUM_HEIGHT : COMPACT_HEIGHT;
    }
    return useMedium ? 1 : 0;
  }

  /** The form centred in a transparent row. */
  protected JPanel wrapFormPanel(JPanel formPanel)
  {
    JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    wrapper.setOpaque(false);
    wrapper.add(formPanel);
    return wrapper;
  }

  /** The text wraps at the width the form has, so a long notice never widens it. */
  protected JLabel createMessageLabel(String text)
  {
    // Compact layouts measure against the splash screen's scaled content width instead of the
    // preferred width. Either way six margins are subtracted, so a 700-pixel width with a MARGIN
    // of 10 gives a 640-pixel limit.
    int width = (isCompactLayout() ? SplashScreen.scaledContentWidth() : getPreferredWidth()) - 6 * MARGIN;
    JLabel label = new JLabel("<html><div style='text-align:center'>" + text + "</div></html>");
    label.setFont(getBaseFont());
    // Swing keeps the label's HTML view under BasicHTML.propertyKey. Fixing the view's width makes
    // the text wrap, and its Y span then gives the wrapped height, so a notice 900 pixels wide at
    // a 640 limit wraps to two lines.
    javax.swing.text.View view = (javax.swing.text.View) label.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
    if (view != null && view.getPreferredSpan(javax.swing.text.View.X_AXIS) > width) {
      view.setSize(width, 0);
      label.setPreferredSize(new java.awt.Dimension(width, (int) Math.ceil(view.getPreferredSpan(javax.swing.text.View.Y_AXIS))));
    }
    label.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
    // Center alignment places the label in the middle of the Y-axis BoxLayout of the fields panel.
    label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    return label;
  }

  protected Font getBaseFont()
  {
    // Overridable hook from which every font set in this class derives.
    return getTextFont();
  }

  protected JPanel createOptionalPanel()
  {
    return ComponentHelper.createTransparentPanel(0, loginWindow.getOptionalComponent());
  }

  /** The Log In button above the row with More/Less and the keyboard button. */
  protected JPanel createActionPanel()
  {
    JPanel actions = new JPanel();
    actions.setOpaque(false);
    actions.setLayout(new BoxLayout(actions, BoxLayout.Y_AXIS));
    actions.add(createCenteredButtonPanel());
    actions.add(createKeyboardRow());
    return actions;
  }

  /** The customer caption with the button that switches to or from the demo. */
  protected JPanel createFooterPanel()
  {
    JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER));
    footer.setOpaque(false);
    footer.add(loginWindow.getCustomerLabel());
    footer.add(loginWindow.getDemoButton());
    return footer;
  }
}
