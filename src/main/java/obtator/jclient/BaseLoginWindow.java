/*
 * Holds the login frame's inputs, buttons and option rows and takes them from building to a
 * log-in. start wires the listeners, lets subclasses build the layout through buildLayout and
 * attachLayout, sets the texts, then shows the window and runs onInitDone. A log-in goes through
 * LoginActionListener, while onLogin, getLoginSettings and getSession come from subclasses.
 * Options are read from and written back to the Logon section of Jts.ini. A static instance always
 * refers to the window built last, and a static ButtonRegistry locks registered buttons together
 * with the user and password inputs.
 */
package obtator.jclient;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateServiceLocator;
import obtator.autoupdate.IAutoUpdateService;
import obtator.desktop.DesktopFrame;
import obtator.gstat.GstatMessageManager;
import obtator.gstat.GstatMessagePanel;
import obtator.ji18n.Messages;
import obtator.jclient.login.ConManSettings;
import obtator.jclient.login.LoginSession2;
import obtator.jclient.login.LoginSettings;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ConnectionParams;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.plaf.LookAndFeelDecorator;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.modern.ModernButtonUtils;
import obtator.jutils.SecurePassword;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.Region;
import obtator.trader.common.url.UrlRegistry;

/**
 * The login frame: its inputs, buttons and option rows, and the steps from building the window
 * to handing a login on. LoginWindow fills in what is done with them.
 */
public abstract class BaseLoginWindow extends FrontableFrame implements LoginMarker {

    public static final Logger logger = LogManager.getLogger(BaseLoginWindow.class);

    /**
     * Set in the constructor, so it refers to the most recently constructed window even before
     * start runs.
     */
    private static BaseLoginWindow instance;

    /**
     * Static, so buttons registered from any window share one list, switched by setInputLocked of
     * whichever window calls it.
     */
    private static final ButtonRegistry registry = new ButtonRegistry();

    /**
     * The launch's credentials; may be null, and every use below checks for that.
     */
    protected final UserCredentials credentials;

    private final JTextField userField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JButton loginButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JButton demoButton = new JButton();
    private final JRadioButton gdprYesButton = new JRadioButton();
    private final JRadioButton gdprNoButton = new JRadioButton();
    private final JLabel gdprLabel = new JLabel();
    private final JLabel titleLabel = new JLabel();
    private final JLabel passwordHintLabel = new JLabel();
    private final JLabel customerLabel = new JLabel();
    private final JLabel modeSwitchLabel = new JLabel();
    private final JLabel hintLabel = new JLabel();
    private final JTextPane hintTextPane = new JTextPane();
    private final JCheckBox sslCheckBox = new JCheckBox();
    private final JCheckBox localSettingsCheckBox = new JCheckBox();
    private final JLabel optionTipLabel = new JLabel();
    private final JCheckBox showOptionsCheckBox = new JCheckBox();
    private final JTextField optionsField = new JTextField();
    private final JLabel optionsTipLabel = new JLabel();
    private final JLabel captionLabel = new JLabel();
    private final JTextField captionField = new JTextField();
    private final JLabel captionDetailField = new JLabel();
    private final JLabel modeLabel = new JLabel();
    /** Made once the window is the instance its buttons register with. */
    private final TradingModePanel tradingModePanel;
    private final JLabel languageLabel = new JLabel();
    private final JLabel languageSelector = new JLabel();
    private final JLabel settingsLabel = new JLabel();
    private final JTextField settingsField = new JTextField();
    private final JLabel connectionLabel = new JLabel();
    private final JComboBox<Region> connectionField = new JComboBox<>();
    private final JLabel connectionHint = new JLabel();
    private final JLabel xmlDirLabel = new JLabel();
    private final JLabel advancedLabel = new JLabel();
    private final JButton advancedButton = new JButton();
    private final JLabel footerLabel = new JLabel();
    private final JTextField xmlDirField = new JTextField();
    private final JButton xmlDirButton = new JButton("...");
    private final VirtualKeyboardPanel virtualKeyboardPanel = new VirtualKeyboardPanel();
    /**
     * Components whose foreground refreshLabels resets to the theme's primary text color.
     */
    private final List<JComponent> registeredComponents = new ArrayList<>();
    /**
     * This and the two lists below hold buttons added through addButton, addBorderlessButton and
     * addTextOnlyButton; refreshButtons restyles each list in its own way.
     */
    private final List<JButton> styledButtons = new ArrayList<>();
    private final List<JButton> borderlessButtons = new ArrayList<>();
    private final List<JButton> textOnlyButtons = new ArrayList<>();

    final JTextField importPathField = new JTextField();
    final JButton importBrowseButton = new JButton("...");
    final JLabel importLabel = new JLabel();
    final JLabel wanLabel = new JLabel();
    final JComboBox<Object> profileBox = new JComboBox<>();
    final JCheckBox storeBox = new JCheckBox();
    final WanMessageGuard wanMessageGuard = new WanMessageGuard();
    final BusyIndicator busyIndicator = new BusyIndicator();
    final IAutoUpdateService updater = AutoUpdateServiceLocator.getService();
    final WindowTracker windowTracker = new WindowTracker();
    WanConnectionCheck wanCheck;
    JPanel contentPanel;
    JComponent widthReference;
    JComponent widthSource;
    JComponent syncedPanel;
    JTextPane messagePane;
    JTextPane notePane;

    /** The login server used when no region gives one: the peer of the launch or Jts.ini. */
    protected ConnectionParams defaultConnection = createDefaultConnection();

    private LookAndFeelDecorator decorator;
    private LoginPanelView loginPanelView;
    /**
     * Whether the settings pane is shown; read from Jts.ini in initInputs, saved by
     * saveWindowState and returned by several layout queries.
     */
    private boolean expanded;
    /**
     * Set only by setInputLocked; while true, validateInput keeps Log In disabled.
     */
    private boolean inputLocked;
    private boolean shuttingDown;

    protected BaseLoginWindow(String title, UserCredentials credentials) {
        super(title);
        this.credentials = credentials;
        instance = this;
        // The frame does nothing by itself on close, so what closing does is left to the listener
        // added next.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));
        tradingModePanel = new TradingModePanel(this);
    }

    /**
     * Runs from a field initializer, so once per window, after the superclass constructor and
     * before the rest of this constructor.
     */
    private static ConnectionParams createDefaultConnection() {
        LoginSession2 session = LoginSession2.getInstance();
        // No launch session gives a null peer, which leads to the localhost port 4000 fallback.
        ConManSettings peer = session == null ? null : session.getSettings().getConfig();
        // A peer that names no host also falls back, whatever its port.
        if (peer != null && peer.getHost() != null) {
            return new ConnectionParams(peer.getHost(), peer.getPort());
        }
        return new ConnectionParams("localhost", 4000);
    }

    // ---- shared helpers

    public static BaseLoginWindow getInstance() {
        // Null before the first window is constructed; each new window replaces the one before.
        return instance;
    }

    /** Null on the normal path. */
    public static int[] getGuard() {
        return null;
    }

    /**
     * This and the three accessors below all return the same ClientFonts singleton.
     */
    public static ClientFonts getUiHelper() {
        return ClientFonts.getInstance();
    }

    public static ClientFonts getFontHelper() {
        return ClientFonts.getInstance();
    }

    public static ClientFonts getFontScaler() {
        return ClientFonts.getInstance();
    }

    public static ClientFonts fontStyler() {
        return ClientFonts.getInstance();
    }

    /** No translation of dialogs is installed. */
    public static DialogTranslator getTranslator() {
        return null;
    }

    public static ButtonRegistry getRegistry() {
        return registry;
    }

    // ---- start

    public void setDecorator(LookAndFeelDecorator decorator) {
        // Must be set before start, which decorates once, after the texts are set and before pack.
        this.decorator = decorator;
    }

    /**
     * Builds the inputs, buttons and layout, shows the window and runs onInitDone.
     */
    public void start() {
        // Credentials go in before initInputs attaches the document listeners, so filling the
        // fields raises no events to them.
        initCredentials(credentials);
        initInputs();
        initButtons();
        // Does nothing in this class; a layout reaches the window through attachLayout.
        buildLayout();
        updateTexts();
        if (decorator != null) {
            decorator.decorate(this);
        }
        // Packing after texts and decoration sizes the window to the final labels and fonts.
        pack();
        centerWindow();
        setVisible(true);
        // Runs after setVisible, since focus requests only take effect on a showing window.
        onInitDone();
    }

    /** The launch's user and password, else the last user name from Jts.ini. */
    protected void initCredentials(UserCredentials uc) {
        // A launch user also fills the password, empty when its secret is null; otherwise the
        // password is left as is and the user name comes from uname in Logon, empty if absent.
        if (uc != null && uc.getUser() != null) {
            userField.setText(uc.getUser());
            setPassword(uc.getSecret());
        } else {
            userField.setText(JtsSettings.get("Logon", "uname", ""));
        }
    }

    protected void initInputs() {
        userField.getDocument().addDocumentListener(new LoginDocumentListener(this));
        passwordField.getDocument().addDocumentListener(new LoginDocumentListener(this));
        // Enter in the password field logs in like the button; Enter in the user field only moves
        // focus to the password.
        passwordField.addActionListener(new LoginActionListener(this));
        userField.addActionListener(e -> passwordField.requestFocusInWindow());
        // UseSSL, ShowOptions and Expanded default to false, so a fresh Jts.ini starts unchecked
        // and collapsed.
        sslCheckBox.setSelected(JtsSettings.getBoolean("Logon", "UseSSL", false));
        sslCheckBox.addActionListener(e -> onUseSsl());
        showOptionsCheckBox.setSelected(JtsSettings.getBoolean("Logon", "ShowOptions", false));
        showOptionsCheckBox.addActionListener(
                e -> loginPanelView.getRightPanel().setOptionsVisible(showOptionsCheckBox.isSelected()));
        expanded = JtsSettings.getBoolean("Logon", "Expanded", false);
        // Only the exact value "paper" selects paper trading; "live", any other value or none
        // selects live.
        tradingModePanel.setPaperTrading("paper".equals(JtsSettings.get("Logon", "LastMode", null)));
        tradingModePanel.addSelectionListener(this::onTradingModeChanged);
        LoginSession2 launch = LoginSession2.getInstance();
        if (launch != null) {
            settingsField.setText(launch.getSettings().getSettingsDir());
        }
        // Read-only: the directory changes only through the chooser opened by a click.
        settingsField.setEditable(false);
        settingsField.addMouseListener(onClick(this::chooseSettingsDirectory));
        xmlDirButton.addActionListener(e -> chooseFile(xmlDirField, Messages.get("Xml_directory")));
        importBrowseButton.addActionListener(e -> chooseFile(importPathField, Messages.get("Import_settings")));
        languageSelector.addMouseListener(onClick(this::chooseLanguage));
        getUiHelper().styleLinkButton(advancedButton);
        advancedButton.addActionListener(e -> new AdvancedSupportFrame(this));
        // The list is filled and preselected before its listener is added, so neither step writes
        // back to UrlRegistry.
        for (Region region : UrlRegistry.getInstance().getCandidateRegions()) {
            connectionField.addItem(region);
        }
        connectionField.putClientProperty(ModernButtonUtils.NO_BORDER_KEY, Boolean.TRUE);
        // Reinstalls the UI delegate with the no-border property already in place.
        connectionField.updateUI();
        connectionField.setSelectedItem(UrlRegistry.getInstance().getRegion());
        // Every selection makes that region the registry's current one.
        connectionField.addActionListener(e -> UrlRegistry.getInstance().setRegion((Region) connectionField.getSelectedItem()));
    }

    /**
     * Runs the action on every click, whatever the mouse button or click count.
     */
    private static java.awt.event.MouseListener onClick(Runnable action) {
        return new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                action.run();
            }
        };
    }

    /** The chosen directory is where settings are kept from now on, in this and later sessions (Jts.ini). */
    void chooseSettingsDirectory() {
        // The chooser opens at the directory currently shown in the field.
        SettingsDirectoryChooser chooser = new SettingsDirectoryChooser(this, settingsField.getText());
        if (chooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            String dir = chooser.getSelectedFile().getAbsolutePath();
            settingsField.setText(dir);
            // Saved to Jts.ini first, then pushed into the live session's settings when a launch
            // session exists; a cancelled chooser changes nothing.
            JtsSettings.saveSettingsDir(dir);
            if (LoginSession2.getInstance() != null) {
                LoginSession2.getInstance().getSettings().setSettingsDir(dir);
            }
        }
    }

    /**
     * Writes the chosen file's absolute path into target; a cancelled dialog leaves the field as
     * it was.
     */
    private void chooseFile(JTextField target, String title) {
        FileChooser chooser = new FileChooser(this, target.getText(), title);
        if (chooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /** The language picked is saved to Jts.ini and applied to the texts at once. */
    void chooseLanguage() {
        // The dialog starts on the current locale and gives null when closed without a choice,
        // which changes nothing.
        java.util.Locale locale = new obtator.feature.configure.language.LanguageSelectionDialog(this,
                obtator.feature.configure.language.LocaleManager.getCurrentLocale()).showDialog();
        if (locale != null) {
            obtator.feature.configure.language.LocaleManager.saveLocale(locale);
            obtator.feature.configure.language.LocaleManager.applyLocale(locale);
            onLocaleChanged();
        }
    }

    /** The form is built again, so every text it holds comes in the new language. */
    void onLocaleChanged() {
        // Layout before texts, then pack, since translated labels change the sizes.
        buildLayout();
        updateTexts();
        pack();
    }

    protected void initButtons() {
        // The button gets its own listener instance, separate from the password field's.
        loginButton.addActionListener(new LoginActionListener(this));
        cancelButton.addActionListener(e -> onCancel());
        demoButton.addActionListener(e -> onNoUsernameLoginToDemo());
        // Enter in the window presses Log In when the focused component does not handle Enter
        // itself.
        getRootPane().setDefaultButton(loginButton);
    }

    protected void buildLayout() {
    }

    /**
     * Keeps the view for refreshLayout and the options toggle; the cast gives a JComponent, so the
     * plain applyBackground overload runs even for a scroll pane.
     */
    protected void attachLayout(LoginPanelView view) {
        this.loginPanelView = view;
        applyBackground((JComponent) view.asPanel());
    }

    /**
     * Every text is fetched again from Messages, so a call after a locale change relabels the
     * form.
     */
    protected void updateTexts() {
        loginButton.setText(Messages.get("Login"));
        demoButton.setText(Messages.get("Try_demo"));
        sslCheckBox.setText(Messages.get("Use_SSL_encryption"));
        modeSwitchLabel.setText(Messages.get(getModeSwitchKey()));
        titleLabel.setText(Messages.get("Login_caption"));
        modeLabel.setText(Messages.get("Trading_mode"));
        languageLabel.setText(Messages.get("Language"));
        java.util.Locale locale = obtator.feature.configure.language.LocaleManager.getCurrentLocale();
        // The language is named in its own language, e.g. "Deutsch" for a German locale.
        languageSelector.setText(locale.getDisplayLanguage(locale));
        settingsLabel.setText(Messages.get("Select_Settings_Directory"));
        connectionLabel.setText(Messages.get("Connection"));
        advancedButton.setText(Messages.get("Advanced_Support"));
        importLabel.setText(Messages.get("Import_settings"));
        xmlDirLabel.setText(Messages.get("Xml_directory"));
        localSettingsCheckBox.setText(Messages.get("Local_settings_only"));
        showOptionsCheckBox.setText(Messages.get("Show_options"));
        gdprLabel.setText(Messages.get("Gdpr_question"));
        gdprYesButton.setText(Messages.get("Yes"));
        gdprNoButton.setText(Messages.get("No"));
    }

    /**
     * Focus goes to the user field when it is blank, else to the password, so a restored user name
     * lets typing start with the password.
     */
    public void onInitDone() {
        updateGdprVisibility();
        validateInput();
        getFocusField().requestFocusInWindow();
    }

    /**
     * Logs in at once when the launch gave both a user name and a password.
     */
    public void performLogin() {
        // Submits for a token restart, or when user name, typed password and the launch's own
        // secret are all non-empty; a password typed without a launch secret never submits here.
        if (isTokenLogin() || (!isUserNameEmpty() && passwordField.getPassword().length > 0 && credentials != null
                && !SecurePassword.isNullOrEmpty(credentials.getSecret()))) {
            submitLogin();
        }
    }

    /** An automatic restart logs in with the stored session token, without a password. */
    boolean isTokenLogin() {
        // Needs a stored session token and an active automatic restart; either one alone is not
        // enough.
        return credentials != null && credentials.getSessionToken() != null
                && obtator.jclient.login.LoginHelper.isAutoRestartActive();
    }

    // ---- the Log In path

    protected void submitLogin() {
        // Runs the same listener as the Log In button, handing it a null event.
        new LoginActionListener(this).actionPerformed(null);
    }

    /**
     * Outside demo, a blank user name always counts as missing; an empty password counts only when
     * neither the demo password nor a token login stands in, so user "abc" with an empty password
     * on a token restart gives false.
     */
    boolean isMissingCredentials() {
        // A demo log-in needs neither: it uses the demo user and passes the typed text on.
        return !getLoginSettings().isDemoLogin() && (isUserNameEmpty()
                || (passwordField.getPassword().length == 0 && !useDemoPassword() && !isTokenLogin()));
    }

    void onMissingCredentials() {
        showNotice(Messages.get("Missing_credentials"));
    }

    void onLongUsername() {
        showNotice(Messages.get("Username_too_long"));
    }

    /**
     * A modal warning over the active window, titled like this frame.
     */
    private void showNotice(String text) {
        javax.swing.JOptionPane.showMessageDialog(getActiveWindow(), text, getTitle(),
                javax.swing.JOptionPane.WARNING_MESSAGE);
    }

    /**
     * False here, so an empty password counts as missing unless a token login applies.
     */
    boolean useDemoPassword() {
        return false;
    }

    protected abstract void onLogin();

    protected void onNoUsernameLoginToDemo() {
    }

    /**
     * The Cancel button, window closing and onCancelRequested all end here; by default the window
     * is disposed.
     */
    protected void onCancel() {
        dispose();
    }

    public void onCancelRequested() {
        onCancel();
    }

    void onWindowClosing() {
        onCancel();
    }

    public void onWindowClosed() {
    }

    public void onLoginSuccess() {
    }

    public void setStatus(String msg) {
    }

    protected void onNoInternet() {
    }

    protected void onShowAllFields() {
    }

    protected void onTradingModeChanged() {
        validateInput();
    }

    protected void onInputChanged() {
        validateInput();
    }

    /**
     * Enables Log In exactly when inputs are not locked; what the fields hold is not checked here.
     */
    void validateInput() {
        loginButton.setEnabled(!inputLocked);
        updateGdprVisibility();
    }

    protected void onUseSsl() {
    }

    protected void applyConnection(boolean onlyLogin, ConnectionParams connParams) {
    }

    void updateGdprVisibility() {
    }

    /**
     * Question and both answers are shown or hidden together.
     */
    public void showGdprQuestion(boolean show) {
        gdprLabel.setVisible(show);
        gdprYesButton.setVisible(show);
        gdprNoButton.setVisible(show);
    }

    // ---- state

    public void setInputsEnabled(boolean b) {
        // true gives the inputs back to the user
        if (b) {
            busyIndicator.stop();
        }
        // The lock is applied either way, so enabling also clears inputLocked for validateInput.
        setInputLocked(!b);
    }

    /**
     * Also switches every button in the shared registry, including those registered by other
     * windows.
     */
    public void setInputLocked(boolean locked) {
        this.inputLocked = locked;
        userField.setEnabled(!locked);
        passwordField.setEnabled(!locked);
        loginButton.setEnabled(!locked);
        registry.setEnabled(!locked);
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    public void clearFields() {
        // Only the password is cleared; the user name stays.
        passwordField.setText("");
    }

    public void runLater(Runnable task) {
        // Queues the task on the Swing event thread, so work from other threads reaches the form
        // there.
        SwingUtilities.invokeLater(task);
    }

    /** Hides the window; dispose ends the application (onWindowClosed). */
    public void close() {
        setVisible(false);
    }

    public void focusUserField() {
        userField.requestFocusInWindow();
    }

    /**
     * Platforms that cannot report Caps Lock throw UnsupportedOperationException, read here as
     * off.
     */
    public boolean isCapsLockOn() {
        try {
            return java.awt.Toolkit.getDefaultToolkit().getLockingKeyState(java.awt.event.KeyEvent.VK_CAPS_LOCK);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * This and the two getters below all return this frame.
     */
    public Window getWindow() {
        return this;
    }

    public Window getActiveWindow() {
        return this;
    }

    public Window getMainWindow() {
        return this;
    }

    public abstract CredentialsPanel getLoginSettings();

    public abstract LoginSettings getSession();

    public boolean isStoreSettingsSelected() {
        return false;
    }

    public boolean isMigrateSettingsSelected() {
        return false;
    }

    public obtator.jclient.login.LoginParams getLaunchArgs() {
        return LoginSession2.getLoginParams();
    }

    public GstatMessageManager getSessionSettings() {
        return GstatMessageManager.getInstance();
    }

    public void dispose() {
        super.dispose();
    }

    // ---- saving to Jts.ini

    protected void saveUserName() {
        // Stored trimmed, so " bob " is saved as "bob".
        JtsSettings.set("Logon", "uname", userField.getText().trim());
    }

    protected void saveLoginOptions() {
        JtsSettings.set("Logon", "ShowOptions", String.valueOf(showOptionsCheckBox.isSelected()));
    }

    protected void saveWindowState() {
        // Read back into expanded by initInputs on the next start.
        JtsSettings.set("Logon", "Expanded", String.valueOf(expanded));
    }

    protected void saveDisplaySettings() {
        JtsSettings.set("Logon", "Theme", ThemeManager.currentName());
    }

    protected void saveConnectionOptions() {
        // initInputs maps only "paper" back to paper trading.
        JtsSettings.set("Logon", "LastMode", isPaperTrading() ? "paper" : "live");
    }

    // ---- layout queries

    public boolean isPaperTrading() {
        // The second button is Paper, as TradingModePanel's constructor sets.
        return tradingModePanel.isSecondSelected();
    }

    public LoginMode getLoginMode() {
        // Demo wins over the trading mode: demo with Paper selected still gives DEMO.
        return getLoginSettings().isDemoMode() ? LoginMode.DEMO
                : isPaperTrading() ? LoginMode.PAPER : LoginMode.LIVE;
    }

    public boolean showsStoreSettings(LoginMode mode) {
        // The store-settings option applies to live and paper, never to demo.
        return mode != LoginMode.DEMO;
    }

    protected boolean isCompactLayout() {
        return LoginDialogsMgr.isEnabled();
    }

    /** In the dual-pane layout: the settings pane is shown instead of the picture pane. */
    public boolean isCompact() {
        return expanded;
    }

    public boolean isCompactMode() {
        return isCompactLayout();
    }

    public boolean isAlternateLayout() {
        return false;
    }

    public boolean isExpandedLayout() {
        return expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isMorePanelExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // The flag is set first so the hooks see the new state; pack then resizes, and nothing is
        // saved until saveWindowState.
        this.expanded = expanded;
        setRightPanelExpanded(expanded);
        setAllFieldsVisible(expanded);
        pack();
    }

    protected void setRightPanelExpanded(boolean show) {
    }

    protected void setAllFieldsVisible(boolean visible) {
    }

    /**
     * Only showing calls onShowAllFields; hiding calls nothing.
     */
    protected void applyAllFieldsVisible(boolean visible) {
        if (visible) {
            onShowAllFields();
        }
    }

    public boolean isSettingsPanelVisible() {
        return expanded;
    }

    public boolean isCaptionVisible() {
        // The caption is shown exactly in demo mode.
        return getLoginSettings().isDemoMode();
    }

    /** The banner is built always and shown while paper trading is chosen. */
    public boolean showsTradingBanner() {
        return true;
    }

    public boolean showsOptionsPanel() {
        return true;
    }

    public boolean canSwitchToDemo() {
        // Demo is offered unless the launcher properties hide it.
        return !jclient.LauncherProperties.isHideTryDemo();
    }

    protected String getModeSwitchKey() {
        return "Try_demo";
    }

    public boolean isSslForced() {
        return false;
    }

    public boolean isUserNameEmpty() {
        // Whitespace only counts as empty.
        return StringUtils.isBlank(userField.getText());
    }

    public boolean usesDarkBackground() {
        // True only for the theme named exactly "dark".
        return "dark".equals(getThemeName());
    }

    public String getThemeName() {
        return ThemeManager.currentName();
    }

    void refreshState() {
        validateInput();
    }

    void prepareWan() {
        wanLabel.setVisible(true);
    }

    public void prepareReconnect() {
        // Locks the inputs until the reconnect hands them back.
        setInputsEnabled(false);
    }

    /**
     * Shows the window again and logs in with whatever the form holds.
     */
    public void startReconnect() {
        setVisible(true);
        // the log-in starts again with the credentials of the form
        onLogin();
    }

    protected void centerWindow() {
        // A null reference centers the window on the screen.
        setLocationRelativeTo(null);
    }

    public void centerOnScreen() {
        centerWindow();
    }

    public void refresh() {
        refreshLayout();
    }

    public void refreshLayout() {
        // The view is null until attachLayout runs, and is then skipped.
        if (loginPanelView != null) {
            loginPanelView.refresh();
        }
        revalidate();
        repaint();
    }

    protected void updateModeControls() {
        // The live/paper choice is hidden in demo mode and shown otherwise.
        tradingModePanel.setVisible(!getLoginSettings().isDemoMode());
        updateGdprVisibility();
    }

    protected void updateFieldVisibility() {
        // Disables the password field in demo mode and enables it otherwise.
        passwordField.setEnabled(!getLoginSettings().isDemoMode());
    }

    protected void updateLayout() {
        refreshLayout();
        pack();
    }

    public void updateLoginButton(JButton button) {
        button.setText(Messages.get("Login"));
    }

    protected void resetDemoButton() {
        // Uses getModeSwitchKey, so subclasses can change the label without touching this.
        demoButton.setText(Messages.get(getModeSwitchKey()));
    }

    /** Re-applies the theme to the buttons of this window and those added to it. */
    public void refreshButtons() {
        // The three fixed buttons only reinstall their UI delegate; added buttons get the styling
        // of the list they were added to.
        for (JButton b : new JButton[] {loginButton, cancelButton, demoButton}) {
            b.updateUI();
        }
        for (JButton b : styledButtons) {
            applyButtonStyle(b);
        }
        for (JButton b : borderlessButtons) {
            b.setBorderPainted(false);
        }
        for (JButton b : textOnlyButtons) {
            getUiHelper().styleLinkButton(b);
        }
    }

    public void refreshLabels() {
        for (JComponent c : registeredComponents) {
            refreshComponent(c);
        }
    }

    public void refreshComponent(JComponent component) {
        // Uses the theme's primary text color from UIManager.
        component.setForeground(UIManager.getColor("ModernprimaryText.foreground"));
    }

    public void addButton(JButton button) {
        styledButtons.add(button);
    }

    public void addBorderlessButton(JButton button) {
        borderlessButtons.add(button);
    }

    public void addTextOnlyButton(JButton button) {
        textOnlyButtons.add(button);
    }

    public void applyButtonStyle(JButton button) {
        getUiHelper().styleButton(button);
        // Set after styleButton, so this foreground replaces any that styleButton set.
        button.setForeground(UIManager.getColor("ModernLogin.foreground"));
    }

    /** The font at the given point size. */
    public java.awt.Font deriveFont(java.awt.Font font, int size) {
        return getFontHelper().deriveFont(font, size);
    }

    public java.awt.Font scaleFont(java.awt.Font font, int size) {
        // Same result as deriveFont.
        return deriveFont(font, size);
    }

    /** A window opened over this one comes to the front with it. */
    public void addOwned(Window window) {
        windowTracker.register(window);
    }

    public void refreshPanels() {
        refreshLayout();
    }

    public void registerComponent(JComponent component) {
        registeredComponents.add(component);
    }

    public void applyBackground(JComponent component) {
        if (component != null) {
            // A null component is ignored.
            component.setBackground(UIManager.getColor("ModernLogin.background"));
        }
    }

    /**
     * A scroll pane is made transparent instead, so the parent's background shows through pane and
     * viewport.
     */
    public void applyBackground(JScrollPane pane) {
        if (pane != null) {
            pane.setOpaque(false);
            pane.getViewport().setOpaque(false);
        }
    }

    public SimulatedTradingBanner createTradingBanner() {
        SimulatedTradingBanner banner = new SimulatedTradingBanner();
        // Built with the banner shown, unlike createAlternateTradingBanner.
        banner.setBannerShown(true);
        return banner;
    }

    public JComponent createAlternateTradingBanner() {
        return new SimulatedTradingBanner();
    }

    // ---- components

    public JTextField getUserField() {
        return userField;
    }

    public JTextField getUserNameField() {
        return userField;
    }

    public JTextField getLoginField() {
        return userField;
    }

    public JComponent getFocusField() {
        // Picks the field the user most likely types in next.
        return isUserNameEmpty() ? userField : passwordField;
    }

    public JPasswordField getPasswordField() {
        return passwordField;
    }

    protected void setPassword(SecurePassword password) {
        // A null secret clears the field; otherwise its characters are copied into a String for
        // the field.
        passwordField.setText(password == null ? "" : new String(password.getChars()));
    }

    public JButton getLoginButton() {
        return loginButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public JButton getDemoButton() {
        return demoButton;
    }

    public JRadioButton getGdprYesButton() {
        return gdprYesButton;
    }

    public JRadioButton getGdprNoButton() {
        return gdprNoButton;
    }

    public JLabel getGdprLabel() {
        return gdprLabel;
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public JLabel getPasswordHintLabel() {
        return passwordHintLabel;
    }

    public JLabel getCustomerLabel() {
        return customerLabel;
    }

    public JLabel getModeSwitchLabel() {
        return modeSwitchLabel;
    }

    public JLabel getHintLabel() {
        return hintLabel;
    }

    public JTextPane getHintTextPane() {
        return hintTextPane;
    }

    public JCheckBox getSslCheckBox() {
        return sslCheckBox;
    }

    public JCheckBox getLocalSettingsCheckBox() {
        return localSettingsCheckBox;
    }

    /**
     * Returns the SSL box, the same as getSslCheckBox.
     */
    public JCheckBox getOptionCheckBox() {
        return sslCheckBox;
    }

    public JLabel getOptionTipLabel() {
        return optionTipLabel;
    }

    public JCheckBox getShowOptionsCheckBox() {
        return showOptionsCheckBox;
    }

    public JTextField getOptionsField() {
        return optionsField;
    }

    public JLabel getOptionsTipLabel() {
        return optionsTipLabel;
    }

    public JLabel getCaptionLabel() {
        return captionLabel;
    }

    public JTextField getCaptionField() {
        return captionField;
    }

    public JLabel getCaptionDetailField() {
        return captionDetailField;
    }

    public JLabel getModeLabel() {
        return modeLabel;
    }

    /**
     * This and the three getters below all return the live/paper panel.
     */
    public TradingModePanel getModeField() {
        return tradingModePanel;
    }

    public TradingModePanel getTradingModePanel() {
        return tradingModePanel;
    }

    public TradingModePanel getHeaderPanel() {
        return tradingModePanel;
    }

    public TradingModePanel getSettingsView() {
        return tradingModePanel;
    }

    public JLabel getLanguageLabel() {
        return languageLabel;
    }

    public JLabel getLanguageSelector() {
        return languageSelector;
    }

    public JLabel getSettingsLabel() {
        return settingsLabel;
    }

    public JTextField getSettingsField() {
        return settingsField;
    }

    public String getOptionalSetting() {
        return null;
    }

    public JLabel getOptionalLabel() {
        return null;
    }

    public JComponent getOptionalField() {
        return null;
    }

    public JComponent getOptionalComponent() {
        return null;
    }

    public JLabel getConnectionLabel() {
        return connectionLabel;
    }

    public JComboBox<Region> getConnectionField() {
        return connectionField;
    }

    public JLabel getConnectionHint() {
        return connectionHint;
    }

    public JLabel getAdvancedLabel() {
        return advancedLabel;
    }

    public JComponent getAdvancedField() {
        return advancedButton;
    }

    public JLabel getXmlDirLabel() {
        return xmlDirLabel;
    }

    public JTextField getXmlDirField() {
        return xmlDirField;
    }

    public JButton getXmlDirButton() {
        return xmlDirButton;
    }

    public JLabel getFooterLabel() {
        return footerLabel;
    }

    public JComponent getFooterField() {
        // Returns the local-settings check box.
        return localSettingsCheckBox;
    }

    public JComponent getTopComponent() {
        // A new empty panel on every call.
        return new JPanel();
    }

    public JComponent getBaseComponent() {
        return loginButton;
    }

    public JComponent getEastComponent() {
        return null;
    }

    /** In the login dialog the bulletins sit under the picture, beside the form. */
    public JPanel getBottomPanel() {
        return getMessagePanel();
    }

    public GstatMessagePanel getMessagePanel() {
        // Casts the manager's panel, so it must be a GstatMessagePanel.
        return (GstatMessagePanel) GstatMessageManager.getInstance().getMsgPanel();
    }

    public VirtualKeyboardPanel getVirtualKeyboardPanel() {
        return virtualKeyboardPanel;
    }

    public LoginPanelView getLoginPanelView() {
        return loginPanelView;
    }

    // ---- IToFrontAsGroupWindow

    @Override
    public void internalToFront() {
        // This frame comes forward first, then the registered windows, so those end above it.
        super.internalToFront();
        windowTracker.toFront();
    }

    @Override
    public int frameState() {
        // Swing's extended state bits, e.g. ICONIFIED or MAXIMIZED_BOTH.
        return getExtendedState();
    }

    @Override
    public boolean onTop() {
        return isAlwaysOnTop();
    }

    @Override
    public boolean destroyed() {
        // True after dispose, and also before pack or setVisible first made the frame displayable.
        return !isDisplayable();
    }

    @Override
    public boolean groupSnapped() {
        return false;
    }

    @Override
    public String containerMarker() {
        return null;
    }

    @Override
    public String desktopTabName() {
        return null;
    }

    @Override
    public String windowTag() {
        return "login";
    }

    @Override
    public String windowTagSecondary() {
        return null;
    }

    @Override
    public DesktopFrame internalFrame() {
        return null;
    }

    // ---- small parts

    /** Live/paper choice shown beside the login form. */
    public static class TradingModePanel extends ThemedField {
        /**
         * First button Live, second Paper; setPaperTrading and isPaperTrading rely on this order.
         */
        TradingModePanel(BaseLoginWindow owner) {
            super(owner, "Live", "Paper");
            addSelectionListener(this::onSelectedChange);
        }

        public void setPaperTrading(boolean paper) {
            // Selects by the button's text, through ThemedField's text-based selection.
            selectByText((paper ? getSecondButton() : getFirstButton()).getText());
        }

        public void updateIcons() {
            getFirstButton().updateUI();
            getSecondButton().updateUI();
        }

        public void refreshTheme() {
            updateIcons();
            repaint();
        }

        public void setLoginReady(boolean ready) {
            // Enables or disables the whole choice.
            setEnabled(ready);
        }
    }

    /** Buttons enabled and disabled with the login inputs. */
    public static class ButtonRegistry {
        private final List<JButton> buttons = new ArrayList<>();

        /**
         * Duplicates are kept, and switching a button twice does no harm.
         */
        public void register(JButton button) {
            buttons.add(button);
        }

        void setEnabled(boolean enabled) {
            for (JButton button : buttons) {
                button.setEnabled(enabled);
            }
        }
    }

    /** Translates the texts of dialogs as they are created. */
    public interface DialogTranslator {
        void onDialogCreated(JDialog dialog);
    }

    /** Shows the busy cursor while a login runs. */
    final class BusyIndicator {
        void start() {
            // The wait cursor covers the whole frame.
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        }

        void stop() {
            setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }

    /** Lets one WAN check message show at a time. */
    static final class WanMessageGuard {
        private boolean shown;

        /**
         * Clears the flag so the next check may show its message again.
         */
        void reset() {
            shown = false;
        }
    }

    /** The windows this login window brings along when it comes to the front. */
    final class WindowTracker {
        private final List<Window> windows = new ArrayList<>();

        void register(Window window) {
            windows.add(window);
        }

        void toFront() {
            for (Window window : windows) {
                // Skips this frame and hidden windows, so closed dialogs are not brought back.
                if (window != BaseLoginWindow.this && window.isVisible()) {
                    window.toFront();
                }
            }
        }
    }
}
