/*
 * Runs the client's login window. It collects credentials, demo-mode and GDPR choices, and the
 * remote-settings check boxes, keeping them in step with the settings store and the session's
 * flags. A login goes through onLogin, which builds a UserCredentials, records it on the session
 * and requests misc URLs with a callback that holds those credentials. finishLogin then saves the
 * window's settings, shows the welcome screen, connects through the LoginPresenter and starts a
 * network monitor. The fields session and loginSettings are shared by nearly every method.
 * buildLayout must run before anything that reads layoutHolder.
 */
package obtator.jclient;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import feature.search.recorder.RecorderHost;
import jclient.LauncherProperties;
import jclient.MediaFileArch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import trader.common.ExitSessionHandler;
import obtator.Dimens;
import obtator.autorestart.AutoRestartManager;
import obtator.feature.telemetry.LoginTelemetryTracker;
import obtator.feature.welcome.WelcomeScreen;
import obtator.ji18n.Messages;
import obtator.jclient.login.LoginHelper;
import obtator.jclient.login.LoginSession2;
import obtator.jclient.login.LoginSettings;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ApiConnection;
import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.ConnectionParams;
import obtator.jconnection.ShutdownAction;
import obtator.jconnection.validate.NetworkConnectionMonitor;
import obtator.jsetting.JtsSettings;
import obtator.jtscomponents.BackgroundPainter;
import obtator.jtscomponents.ModernInfoLabel;
import obtator.jtscomponents.WindowOwner;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.DialogUtils;
import obtator.jutils.FileUtils;
import obtator.jutils.MessageDialog;
import obtator.jutils.ProgramUtils;
import obtator.jutils.SecurePassword;
import obtator.jutils.StringUtils;
import obtator.jutils.logging.config.LoggingConfigurator;
import obtator.jutils.thread.Snoozer2;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.BeeDemoType;
import obtator.trader.common.url.DemoUrls;
import obtator.trader.common.url.Region;
import obtator.trader.common.url.UrlRegistry;

/**
 * Acts as the view the login helpers call back into, the recorder host, a window owner and the
 * handler that ends the session and the process.
 */
public class LoginWindow
        extends BaseLoginWindow
        implements RecorderHost, WindowOwner, LoginDialogView, ExitSessionHandler {

    static final Logger LOG = LogManager.getLogger(LoginWindow.class);

    /**
     * Base font size for the demo caption, multiplied by the UI scale in updateDemoCaption.
     */
    private static final int DEMO_CAPTION_SCALE = 11;
    private static final int DEMO_CAPTION_BASE = 10;
    /**
     * Used to draw the GDPR label when a demo login is tried with no answer chosen: the bright
     * tone on the "dark" theme, the deep tone otherwise.
     */
    private static final Color WARNING_COLOR_BRIGHT = new Color(0xFF3232);
    private static final Color WARNING_COLOR_DARK = new Color(0xA00000);
    /**
     * Name of a JVM system property. When it is "true", setStoreSettingsSelected(true) still
     * leaves the store-settings box unchecked.
     */
    public static final String STORE_SETTINGS_UNSELECT = "storeSettingsUnselect";

    private final JCheckBox storeSettingsCheckBox = new JCheckBox();
    private final JCheckBox migrateSettingsCheckBox = new JCheckBox();
    private final JLabel storeSettingsTipLabel = new ModernInfoLabel();
    private final JLabel migrateSettingsTipLabel = new ModernInfoLabel();
    /**
     * Starts hidden, with the warning icon set in the constructor.
     */
    final JLabel capsLockWarningLabel = new JLabel(Messages.get("Cap_Lock_Warning"));
    private final JLabel demoCaptionLabel = new JLabel();
    private final JPanel gdprPanel;
    /**
     * Makes the GDPR Yes and No buttons exclusive. clearSelection leaves neither selected, which
     * isGdprAccepted reads as unanswered.
     */
    private final ButtonGroup gdprButtonGroup = new ButtonGroup();
    private final JPanel remoteSettingsPanel;

    /**
     * Despite its name, this is the credentials panel that supplies user name, password, demo mode
     * and the settings rows. The session field holds the LoginSettings with connection data and
     * flags.
     */
    private final CredentialsPanel loginSettings;
    private final LoginPresenter connectionHelper;
    final LoginSettings session;

    /**
     * Both listeners are registered in the constructor. The focus listener is removed again in
     * onLoginSuccess.
     */
    private final WindowAdapter windowFocusListener = new FocusRobotListener(this);
    private final KeyEventDispatcher keyDispatcher = new CapsLockDispatcher(this);

    /**
     * Set by exitSession and run once in onWindowClosed just before the JVM exits; it stays null
     * if exitSession was never called.
     */
    private Runnable exitAction;

    /**
     * While true, setStoreSettingsSelected ignores every call.
     */
    boolean storeSettingsLocked;
    /**
     * True only for the duration of setStoreSettingsSelected's change to the check box.
     */
    boolean updatingStoreSettings;

    /**
     * At most one monitor at a time: startValidation destroys the previous one before it replaces
     * this field.
     */
    private NetworkConnectionMonitor validator;
    /**
     * Stays null until buildLayout runs; only onTradingModeChanged guards against that.
     */
    LoginPanelView layoutHolder;

    /** True while the focus listener is attached, i.e. until the login succeeds. */
    boolean windowFocusListener() {
        // Checks the listeners currently registered on the window, so it turns false once
        // onLoginSuccess removes the listener.
        return java.util.Arrays.asList(getWindowFocusListeners()).contains(windowFocusListener);
    }

    boolean keyDispatcher() {
        // Always true, because the field is final and initialised with a new dispatcher.
        return keyDispatcher != null;
    }

    /** Closing the window ends the application (onWindowClosed). */
    ShutdownAction exitAction() {
        // Each call returns a new action that wraps this window's dispose.
        return new ShutdownAction(this::dispose);
    }

    @Override
    public LoginSettings getSession() {
        return session;
    }

    @Override
    public CredentialsPanel getLoginSettings() {
        return loginSettings;
    }

    @Override
    public boolean isStoreSettingsSelected() {
        return storeSettingsCheckBox.isSelected();
    }

    @Override
    public boolean isMigrateSettingsSelected() {
        return migrateSettingsCheckBox.isSelected();
    }

    @Override
    public Window getActiveWindow() {
        // Gives callers whichever login surface is on screen, so dialogs can be parented to the
        // visible window.
        return LoginDialogsMgr.isLoginDialogVisible() ? LoginDialogsMgr.getLoginDialog() : this;
    }

    @Override
    public boolean isLoginWindow() {
        return true;
    }

    protected JCheckBox getStoreSettingsCheckBox() {
        return storeSettingsCheckBox;
    }

    protected JLabel getStoreSettingsTipLabel() {
        return storeSettingsTipLabel;
    }

    protected JCheckBox getMigrateSettingsCheckBox() {
        return migrateSettingsCheckBox;
    }

    protected JLabel getMigrateSettingsTipLabel() {
        return migrateSettingsTipLabel;
    }

    protected JPanel getGdprPanel() {
        return gdprPanel;
    }

    protected JPanel getRemoteSettingsPanel() {
        return remoteSettingsPanel;
    }

    /**
     * Order matters here. session must be assigned before the credentials panel, which reads its
     * settings store. The credentials panel must exist before createRemoteSettingsPanel, which
     * takes its rows, and before createGdprPanel, which may ask it about demo login.
     */
    public LoginWindow(LoginSettings loginSettings, UserCredentials uc) {
        super("", uc);

        this.session = loginSettings;
        this.loginSettings = new CredentialsPanel(this, session.getSettingsStore(), new LoginResultListener(this), new GdprQuestionListener(this));
        gdprPanel = createGdprPanel();
        remoteSettingsPanel = createRemoteSettingsPanel();
        this.connectionHelper = new LoginPresenter(this, uc);

        this.capsLockWarningLabel.setVisible(false);
        this.capsLockWarningLabel.setIcon(KeyboardIcons.WARNING.getIcon());

        this.setIconImage(KeyboardIcons.APP_LOGO.getImage());

        // The base class's window tracker is optional; this window registers only when one exists.
        if (windowTracker != null) {
            this.windowTracker.register(this);
        }

        this.addWindowFocusListener(this.windowFocusListener);
        // The dispatcher is installed on the global focus manager, so it sees key events for the
        // whole application, not just this window.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.keyDispatcher);
    }

    @Override
    protected void setRightPanelExpanded(boolean show) {
        // Precondition: buildLayout has run, otherwise layoutHolder is null.
        layoutHolder.getRightPanel().setExpanded(show);
    }

    private Color getTextColor() {
        return UIManager.getColor("ModernLaucherText.foreground");
    }

    private Color getAccentColor() {
        return "dark".equals(getThemeName()) ? WARNING_COLOR_BRIGHT : WARNING_COLOR_DARK;
    }

    @Override
    protected void centerWindow() {
        StringUtils.centerWindow(getMainWindow());
    }

    @Override
    protected void initInputs() {
        // Super runs first so the login button exists before it is registered with the credentials
        // panel; the store-settings box is wired in between.
        super.initInputs();
        setupRemoteSettingsInput();
        this.getLoginSettings().registerButton(getLoginButton());
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // Registers the cancel button with the credentials panel after the base class has created
        // it.
        this.loginSettings.registerButton(getCancelButton());
    }

    @Override
    public void onInitDone() {
        super.onInitDone();

        // When the UI scale differs from 1.0, the content is rescaled. Without the login dialog
        // manager, the layout is rebuilt while hidden, then packed, centred and shown again, so
        // the window sizes match the scale.
        if (Dimens.getScale() != 1.0F) {
            Dimens.applyScale(this.getContentPane());
            if (!LoginDialogsMgr.isEnabled()) {
                setVisible(false);
                getContentPane().removeAll();
                this.buildLayout();
                this.pack();
                this.centerWindow();
                setVisible(true);
            }
        }
        LOG.info("Basic init done. Login window shown");
        // LoginTask is queued to run later on the event thread, after this initialisation
        // finishes; the Apple-silicon check follows.
        StringUtils.invokeLater(new LoginTask(this));
        this.reportIncompatibleVersion(getMainWindow());
    }

    /**
     * Returns null when the URL is blank, lacks the macOS arch name, or the rewritten URL fails
     * validation. String.replace swaps every occurrence of the macOS arch name for the ARM arch
     * name, not just the first.
     */
    public static String toArmUrl(String url) {
        if (StringUtils.isBlank(url) || !url.contains(MediaFileArch.MAC_OS.archName())) {
            return null;
        }
        String armUrl = url.replace(MediaFileArch.MAC_OS.archName(), MediaFileArch.MAC_OS_ARM.archName());
        return StringUtils.isValidUrl(armUrl) ? armUrl : null;
    }

    /**
     * Shows the warning only when all of these hold: running on a Mac, an ARM installer URL can be
     * derived, the JVM's os.arch (compared in lower case) has no "aarch", and the hardware is
     * Apple silicon. In other words, an Intel build is running on ARM hardware.
     */
    private void reportIncompatibleVersion(final Window window) {
        if (!StringUtils.isMac()) {
            return;
        }
        final String installerUrl = toArmUrl(LauncherProperties.getInstallerUrl());
        boolean noInstaller = StringUtils.isEmpty(installerUrl);
        if (noInstaller) return;
        String sysArch = StringUtils.nullToEmpty(System.getProperty("os.arch"));
        boolean isAlreadyArm = sysArch.toLowerCase().contains("aarch");
        if (isAlreadyArm) return;
        boolean isMacProcessor = StringUtils.isAppleSiliconHardware();
        if (isMacProcessor) {
            // The dialog is built on the event thread; its close and hide listeners are attached
            // right after it is created.
            javax.swing.SwingUtilities.invokeLater(
                    () -> {
                        JDialog dlg = DialogUtils.showMessageDialog(window,
                                MessageTags.ARM_VERSION_MESSAGE.format(installerUrl),
                                JOptionPane.WARNING_MESSAGE,
                                MessageTags.ARM_VERSION_TITLE.getText(), true, true
                        );
                        dlg.addWindowListener(new IncompatibleVersionCloseListener(this));
                        dlg.addComponentListener(new IncompatibleVersionHideListener(this));
                    });
        }
    }

    @Override
    protected void initCredentials(UserCredentials uc) {
        // Once the base class has filled the fields, the store-settings state is derived for that
        // user. The document listener then reacts to later edits of the user name.
        super.initCredentials(uc);
        updateStoreSettingsState();
        final DocumentChangeListener documentChangeListener = new DocumentChangeListener(this);
        getUserField().getDocument().addDocumentListener(documentChangeListener);
    }

    static boolean hasSettingsDir() {
        // True whenever a SettingsDir value is stored under Communication, even an empty one,
        // because only null counts as absent.
        return null != JtsSettings.get("Communication", "SettingsDir", null);
    }

    @Override
    protected String getModeSwitchKey() {
        // Besides choosing the key, this branch also rewrites the customer label. For an existing
        // customer in demo mode it yields "Login_here"; otherwise it yields "Return_To_Demo" when
        // that setting is on, and the base key when it is off.
        if (isExistingCustomer()) {
            getCustomerLabel().setText(Messages.get("Already_a_customer"));
            return "Login_here";
        }
        return JtsSettings.isReturnToDemo() ? "Return_To_Demo" : super.getModeSwitchKey();
    }

    protected boolean isExistingCustomer() {
        // True only when switching to demo is allowed and the credentials panel is already in demo
        // mode.
        return this.canSwitchToDemo() && getLoginSettings().isDemoMode();
    }

    /**
     * Disabled for the demo user, for local-settings-only runs and when the local-settings box is
     * ticked; a disabled box is also unchecked. After the negation, disabled means the box should
     * be enabled. If a settings file exists for the user, the login-timeout flag decides the tick,
     * with null counting as false. Otherwise the connection flag decides. If that flag is still
     * null, a ProxyCheckTask is queued once after 500 ms.
     */
    final void updateStoreSettingsState() {
        boolean disabled = UserCredentials.isDemoUser(getLoginSettings().getUserName()) || ProgramUtils.isLocalSettingsOnly();
        disabled = disabled || getLocalSettingsCheckBox().isSelected();
        disabled = !disabled;
        storeSettingsCheckBox.setEnabled(disabled);
        if (!disabled) {
            setStoreSettingsSelected(false);
            return;
        }
        String userName = getLoginSettings().getUserName();
        // This local session comes from the LoginSession2 singleton and shadows the window's own
        // session field for the rest of the method.
        final LoginSettings session = LoginSession2.getInstance().getSettings();
        String fileName = StringUtils.isNotEmpty(userName) ? LoginSession2.getSettingsFileName(
                UserCredentials.toUserKey(userName)
        ) : null;
        // fileName is null when the user name is empty, but the isEmpty check short-circuits
        // first, so FileUtils.exists never sees null.
        boolean hasLocalSettings = !StringUtils.isEmpty(userName) && FileUtils.exists(fileName);
        if (hasLocalSettings) {
            Boolean isTimeout = session.getLoginTimeout();
            setStoreSettingsSelected((isTimeout != null) && isTimeout);
        } else {
            Boolean setting;
            // The connection flag is read while holding the session's monitor.
            synchronized (session) {
                setting = session.getConnectionFlag();
            }
            if (setting != null) {
                setStoreSettingsSelected(setting);
            } else {
                Snoozer2.snoozeOnce(500, new ProxyCheckTask(this, session));
            }
        }
    }

    final void setStoreSettingsSelected(boolean set) {
        // Passing false always clears the box; passing true ticks it unless the
        // STORE_SETTINGS_UNSELECT system property is "true". The flag brackets the change so the
        // rest of the class can tell it from a user click.
        if (storeSettingsLocked) {
            return;
        }
        this.updatingStoreSettings = true;
        JCheckBox b = this.storeSettingsCheckBox;
        if (!set) {
            b.setSelected(false);
        } else {
            b.setSelected(!Boolean.getBoolean(STORE_SETTINGS_UNSELECT));
        }
        this.updatingStoreSettings = false;
    }

    private void setupRemoteSettingsInput() {
        // When the session allows it, the box gets an action listener plus an item listener that
        // swaps the tooltip and icon. State change 1 is ItemEvent.SELECTED, which shows the
        // warning icon; deselection restores the info icon. Otherwise the box is disabled and
        // unchecked; the border is cleared in both cases.
        if (isSessionAllowed(this.getSession())) {
            storeSettingsCheckBox.addActionListener(new CapsLockKeyListener(this));
            storeSettingsCheckBox.addItemListener(event -> {
                if (event.getStateChange() == 1) {
                    storeSettingsTipLabel.setToolTipText(Messages.get("Store_settings_on_server_tip_checked"));
                    storeSettingsTipLabel.setIcon(KeyboardIcons.WARNING.getIcon());
                } else {
                    storeSettingsTipLabel.setToolTipText(Messages.get("Store_settings_on_server_Tip"));
                    storeSettingsTipLabel.setIcon((Icon) UIManager.get("ModerninfoIcon"));
                }

            });
        } else {
            storeSettingsCheckBox.setEnabled(false);
            this.setStoreSettingsSelected(false);
        }
        storeSettingsCheckBox.setBorder(null);
    }

    private boolean isUsernameValid() {
        // True only when the typed user name is the demo user.
        return UserCredentials.isDemoUser(this.getUserField().getText());
    }

    @Override
    final boolean useDemoPassword() {
        // The fixed demo secret replaces the typed password only for the demo user with a disabled
        // password field.
        return this.isUsernameValid() && !this.getPasswordField().isEnabled();
    }

    @Override
    protected void onNoUsernameLoginToDemo() {
        // A typed user name plus permission to switch to demo toggles demo mode and refreshes the
        // button, label, controls and layout instead of logging in. An empty name with auto-login
        // off does nothing. Otherwise (an empty name with auto-login on, or a typed name without
        // switch permission) the demo credentials are filled in and submitted.
        final boolean noCredentials = this.isUserNameEmpty();
        boolean isMobile = noCredentials && DemoUrls.isAutoLoginEnabled();
        if (!noCredentials && canSwitchToDemo()) {
            boolean demoMode = !getLoginSettings().isDemoMode();
            getLoginSettings().setDemoMode(demoMode);
            // Leaving demo mode with no demo available resets the demo button. While the GDPR
            // panel is hidden the button reads "Try_demo"; while it shows, the button is reset.
            if (!demoMode && !isDemoAvailable()) {
                resetDemoButton();
            } else if (!gdprPanel.isVisible()) {
                getDemoButton().setText(Messages.get("Try_demo"));
            } else {
                resetDemoButton();
            }
            String captionKey = getModeSwitchKey();
            getModeSwitchLabel().setText(StringUtils.toHtml(Messages.get(captionKey)));
            BaseTheme.setHighlighted(getModeSwitchLabel(), false);
            updateModeControls();
            updateFieldVisibility();
            updateLayout();

            this.getLoginSettings().onModeSwitch();
            if (LoginDialogsMgr.isEnabled()) {
                this.setVisible(true);
            }
            return;
        }

        // Worked case: empty name and auto-login enabled makes isMobile true, so the code falls
        // through to the demo submit.
        if (noCredentials && !isMobile) {
            return;
        }
        getUserField().setText(UserCredentials.DEMO_CREDENTIALS.getUser());
        setPassword(UserCredentials.DEMO_CREDENTIALS.getSecret());
        getDemoButton().setEnabled(true);
        submitLogin();
    }

    @Override
    protected void onNoInternet() {
        super.onNoInternet();
        // Recomputes the store-settings box after the base class reacts to the lost connection.
        updateStoreSettingsState();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // The dual scroll layout is used when the login dialog manager is enabled, the single
        // panel otherwise. The stored GDPR answer is restored afterwards, once the buttons sit in
        // the new layout.
        this.layoutHolder = LoginDialogsMgr.isEnabled() ? new DualScrollPanel(this)
                : new LoginPanel(this);
        attachLayout(layoutHolder);
        this.setContentPane(layoutHolder.asPanel());
        this.updateGdprSelection();
    }

    @Override
    void updateGdprVisibility() {
        // When demo is available, the GDPR panel is shown once and the left panel's own demo part
        // is hidden, then the stored answer for the typed user is applied or the choice cleared.
        // When it is not available, a visible panel is hidden and the demo part restored. Both
        // paths repack only when visibility actually changes.
        super.updateGdprVisibility();

        // show/hide GDPR form
        if (isDemoAvailable()) {
            if (!this.gdprPanel.isVisible()) {
                this.gdprPanel.setVisible(true);
                ((LoginFormPanel) this.layoutHolder.getLeftPanel()).setDemoVisible(false);
                this.updateDemoButton();
                this.pack();
                this.repaint();
            }
            if (Boolean.TRUE.equals(this.readGdprAnswer(this.getUserField().getText()))) {
                this.getGdprYesButton().setSelected(true);
            } else if (Boolean.FALSE.equals(this.readGdprAnswer(this.getUserField().getText()))) {
                this.getGdprNoButton().setSelected(true);
            } else {
                this.gdprButtonGroup.clearSelection();
            }
        } else {
            if (!this.gdprPanel.isVisible()) {
                return;
            }
            this.gdprPanel.setVisible(false);
            ((LoginFormPanel) this.layoutHolder.getLeftPanel()).setDemoVisible(true);
            this.updateDemoButton();
            this.pack();
            this.repaint();
        }
        return;
    }

    private void updateDemoButton() {
        // Labels the button "Try_demo" whenever demo is available, otherwise resets it.
        if (isDemoAvailable()) {
            getDemoButton().setText(Messages.get("Try_demo"));
        } else {
            resetDemoButton();
        }
    }

    protected boolean isDemoAvailable() {
        // True in either demo login or demo mode.
        return getLoginSettings().isDemoLogin() || getLoginSettings().isDemoMode();
    }

    private void updateGdprSelection() {
        // Unlike updateGdprVisibility, a demo login with no stored answer keeps the current choice
        // instead of clearing it.
        if (Boolean.TRUE.equals(this.readGdprAnswer(this.getUserField().getText()))) {
            this.getGdprYesButton().setSelected(true);
        } else if (Boolean.FALSE.equals(this.readGdprAnswer(this.getUserField().getText()))) {
            this.getGdprNoButton().setSelected(true);
        } else {
            // no answer stored for this user
            if (!getLoginSettings().isDemoLogin()) {
                this.gdprButtonGroup.clearSelection();
            }
        }
    }

    public final JPanel createGdprPanel() {
        // Called from the constructor. Choosing either answer restores the label's normal text
        // colour, undoing the accent that refreshGdprColor applies.
        gdprButtonGroup.add(this.getGdprYesButton());
        gdprButtonGroup.add(this.getGdprNoButton());
        updateGdprSelection();

        this.getGdprYesButton().addActionListener(e -> {
            this.getGdprLabel().setForeground(getTextColor());
            this.repaint();
        });
        this.getGdprNoButton().addActionListener(e -> {
            this.getGdprLabel().setForeground(getTextColor());
            this.repaint();
        });

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        this.getGdprYesButton().setOpaque(false);
        this.getGdprNoButton().setOpaque(false);

        GroupLayout gdprPanelLayout = new GroupLayout(panel);
        panel.setLayout(gdprPanelLayout);
        Color textColor = getTextColor();
        this.getGdprLabel().setForeground(textColor);
        JPanel panelWithButtons = new JPanel(new FlowLayout());
        panelWithButtons.setOpaque(false);
        panelWithButtons.add(this.getGdprYesButton());
        panelWithButtons.add(this.getGdprNoButton());

        // The label sits above the button row with 10-pixel gaps. Horizontally the label may
        // stretch up to Short.MAX_VALUE while the row keeps its preferred size.
        GroupLayout.Group vGroup = gdprPanelLayout.createSequentialGroup()
                .addGap(10)
                .addComponent(this.getGdprLabel())
                .addGap(10).addComponent(panelWithButtons);
        GroupLayout.Group hGroup = gdprPanelLayout.createParallelGroup()
                .addComponent(this.getGdprLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(panelWithButtons);

        gdprPanelLayout.setVerticalGroup(vGroup);
        gdprPanelLayout.setHorizontalGroup(hGroup);
        // Hidden until updateGdprVisibility finds demo available.
        panel.setVisible(false);
        this.getGdprYesButton().setForeground(textColor);
        this.getGdprNoButton().setForeground(textColor);
        this.getGdprLabel().setForeground(textColor);
        return panel;
    }

    public JPanel createRemoteSettingsPanel() {
        // The store row keeps its natural width. The migrate row closes the grid row with
        // REMAINDER and fills horizontally with weightx 1, so it takes the spare width. Both rows
        // get 5-pixel insets.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        getLoginSettings().getStoreSettingsRow().setOpaque(false);
        getLoginSettings().getMigrateSettingsRow().setOpaque(false);

        GridBagConstraints storeConstraints = new GridBagConstraints();
        storeConstraints.weighty = 1;
        storeConstraints.anchor = GridBagConstraints.CENTER;
        storeConstraints.insets = new Insets(5, 5, 5, 5);

        GridBagConstraints migrateConstraints = new GridBagConstraints();
        migrateConstraints.gridwidth = GridBagConstraints.REMAINDER;
        migrateConstraints.weightx = 1;
        migrateConstraints.weighty = 1;
        migrateConstraints.fill = GridBagConstraints.HORIZONTAL;
        migrateConstraints.anchor = GridBagConstraints.CENTER;
        migrateConstraints.insets = new Insets(5, 5, 5, 5);

        panel.add(getLoginSettings().getStoreSettingsRow(), storeConstraints);
        panel.add(getLoginSettings().getMigrateSettingsRow(), migrateConstraints);

        return panel;
    }

    protected boolean isRemoteSettingsAvailable(LoginMode mode) {
        // Requires the remote-settings option and a login mode that adds remote settings for the
        // current compact or full layout.
        return this.hasRemoteSettingsOption() && mode.addRemoteSettings(isCompactLayout());
    }

    private boolean hasRemoteSettingsOption() {
        LoginSettings session = getSession();
        // A null connection flag counts as false.
        return this.isSessionAllowed(session) && (session.getConnectionFlag() != null)
                && (session.getConnectionFlag());
    }

    private boolean isSessionAllowed(LoginSettings session) {
        // Remote settings are refused for a restricted session or when the launch arguments
        // disable them.
        boolean jfox = session.isRestrictedMode() || getLaunchArgs().isRemoteSettingsDisabled();
        return !jfox;
    }

    final void scheduleShowAllFields() {
        // Queues the caps-lock state update to run later on the event thread.
        javax.swing.SwingUtilities.invokeLater(new CapsLockStateUpdater(this));
    }

    @Override
    protected void onShowAllFields() {
        super.onShowAllFields();
        // Runs after the base class has revealed all fields, by way of the queued update.
        scheduleShowAllFields();
    }

    @Override
    protected void onUseSsl() {
        ConnectionParams settings = getSession().getConnectionSettings();
        // SSL is forced on when required; otherwise it follows the check box. The choice is
        // written straight into the session's connection parameters.
        boolean useSsl = this.isSslForced()
                || this.getSslCheckBox().isSelected();
        settings.setSsl(useSsl);
    }

    @Override
    protected void applyConnection(boolean onlyLogin, ConnectionParams connParams) {
        // Choices in order: explicit parameters for a login-only call; the current settings when
        // the server is reachable and they are not among URL_OPTIONS; the region's host and port
        // when the region has a port above 0 and a non-empty host; defaultConnection in every
        // other case. For example, a region whose port is 0 gets defaultConnection. Every path
        // logs the host, the port and the client id, the last under the label localPort.
        final boolean server = onlyLogin && connParams != null;
        if (server) {
            getSession().applyConnectionSettings(connParams);
            LOG.info("host = {}", getSession().getConnectionSettings().getHost());
            LOG.info("remotePort = {}", getSession().getConnectionSettings().getPort());
            LOG.info("localPort = {}", getSession().getConnectionSettings().getClientId());
            return;
        }
        if (getSession().isServerReachable() && !LoginSettings.URL_OPTIONS.contains(getSession().getConnectionSettings())) {
            LOG.info("host = {}", getSession().getConnectionSettings().getHost());
            LOG.info("remotePort = {}", getSession().getConnectionSettings().getPort());
            LOG.info("localPort = {}", getSession().getConnectionSettings().getClientId());
            return;
        }
        Region region = UrlRegistry.getInstance().getRegion();
        if (region == null) {
            getSession().applyConnectionSettings(defaultConnection);
            LOG.info("host = {}", getSession().getConnectionSettings().getHost());
            LOG.info("remotePort = {}", getSession().getConnectionSettings().getPort());
            LOG.info("localPort = {}", getSession().getConnectionSettings().getClientId());
            return;
        }
        int port = region.getPort();
        if (port <= 0) {
            getSession().applyConnectionSettings(defaultConnection);
            LOG.info("host = {}", getSession().getConnectionSettings().getHost());
            LOG.info("remotePort = {}", getSession().getConnectionSettings().getPort());
            LOG.info("localPort = {}", getSession().getConnectionSettings().getClientId());
            return;
        }
        final boolean isUrl = StringUtils.isNotEmpty(region.getHost());
        if (isUrl) {
            getSession().applyConnectionSettings(new ConnectionParams(region.getHost(), region.getPort()));
        } else {
            getSession().applyConnectionSettings(defaultConnection);
        }
        LOG.info("host = {}", getSession().getConnectionSettings().getHost());
        LOG.info("remotePort = {}", getSession().getConnectionSettings().getPort());
        LOG.info("localPort = {}", getSession().getConnectionSettings().getClientId());
    }

    @Override
    protected void onLogin() {
        // For a normal login the typed user is used with either the demo secret (see
        // useDemoPassword) or the typed password. For a demo login the user is the demo user, or
        // the bee demo type's name when one is set. The secret is empty and the panel's user name
        // goes into the encrypted slot. A demo login stops here while no GDPR answer is chosen,
        // turning the label the accent colour.
        BeeDemoType beeDemoType = null;
        String user;
        SecurePassword secret;
        String encrypted = null;

        if (!getLoginSettings().isDemoLogin()) {
            user = getLoginSettings().getUserName();
            secret = useDemoPassword()
                    ? UserCredentials.DEMO_CREDENTIALS.getSecret()
                    : getLoginSettings().getPassword();
        } else {
            if (!getLoginSettings().isBeeDemo()) {
                user = UserCredentials.DEMO_CREDENTIALS.getUser();
            } else {
                beeDemoType = getLoginSettings().getBeeDemoType();
                user = beeDemoType == null ? UserCredentials.DEMO_CREDENTIALS.getUser() : beeDemoType.getName();
            }
            secret = SecurePassword.empty();
            encrypted = getLoginSettings().getUserName();
            if (!isGdprAccepted()) {
                this.refreshGdprColor();
                return;
            }
        }

        // Credentials go to the session and telemetry before the restart options are added. Those
        // options come from the launch arguments, and only when auto-restart is allowed.
        UserCredentials uc = new UserCredentials(user, secret, encrypted, beeDemoType);
        getSession().setLoginCredentials(uc);
        LoginHelper.setTradingMode(isPaperTrading());
        LoginTelemetryTracker.getInstance().setAccount(uc.getUser());
        LoginTelemetryTracker.getInstance().createRecord();
        if (beeDemoType != null)
            LOG.info("LoginWindow.onLogin() - received beeDemoType={}", beeDemoType.toKey());
        uc.setOption(JtsSettings.getUserOption(uc.getUser()));
        uc.setOption(Boolean.valueOf(getGdprYesButton().isSelected()));
        if (AutoRestartManager.isRestartAllowed()) {
            uc.setOption(this.getLaunchArgs().getRestartSessionId());
            uc.setRestartAccount(getLaunchArgs().getRestartAccount());
            uc.setRestartServer(this.getLaunchArgs().getRestartServer());
            uc.setOption(getLaunchArgs().getRestartState());
        }

        LoginTimeMonitor.INSTANCE.checkLoginDelay("LoginWindow", "login", "onLogin");
        LOG.info("LoginWindow.onLogin() - request MiscUrls");
        // The login continues in MiscUrlsCallback, which holds these credentials.
        LoginSession2.requestMiscUrls(new MiscUrlsCallback(this, uc));
    }

    private boolean isGdprAccepted() {
        // True when either answer is chosen, so No counts as well as Yes.
        return this.getGdprYesButton().isSelected() || this.getGdprNoButton().isSelected();
    }

    private void refreshGdprColor() {
        // The accent colour is applied only for a demo login with no answer chosen.
        if (this.getGdprYesButton().isSelected() || this.getGdprNoButton().isSelected()) {
            return;
        }
        if (!this.getLoginSettings().isDemoLogin()) {
            return;
        }
        this.getGdprLabel().setForeground(this.getAccentColor());
        this.repaint();
    }

    @Override
    protected void onTradingModeChanged() {
        super.onTradingModeChanged();
        this.refreshGdprColor();
        // The guards let this run before buildLayout has set layoutHolder, or while the left panel
        // is null.
        if (this.layoutHolder == null) {
            return;
        }
        AbstractLoginPanel loginPanel = this.layoutHolder.getLeftPanel();
        if (loginPanel == null) {
            return;
        }
        this.layoutHolder.getLeftPanel().onTradingModeChanged();
    }

    @Override
    protected void onInputChanged() {
        super.onInputChanged();
        this.refreshGdprColor();
    }

    private void storeGdprAnswer(String login, boolean answer) {
        // Holds one value, in the form normalised user, comma, answer. Storing for another user
        // therefore replaces the previous user's answer.
        JtsSettings.set(
                "Logon",
                "GDPRQuestion",
                LoginSession2.normalizeUser(login)
                        + "," + String.valueOf(answer));
    }

    private Boolean readGdprAnswer(String login) {
        // The default "" splits into one part, so it returns null, as does any value without
        // exactly two parts. An answer stored for another user also gives null. Boolean.valueOf
        // turns any second part other than "true" (case-insensitive) into false.
        String gdprQuestion = JtsSettings.get("Logon", "GDPRQuestion", "");
        String[] strings = gdprQuestion.split(",");
        if (strings.length != 2) {
            return null;
        }
        if (!LoginSession2.normalizeUser(login).equals(strings[0])) {
            return null;
        }
        return Boolean.valueOf(strings[1]);
    }

    @Override
    public void onLoginSuccess() {
        // Once login succeeds, the focus listener is removed and the timing monitor is stopped.
        // Connection logging is routed to a service appender and input is locked. The profile,
        // last demo flag and auto-restart session are saved. The GDPR answer is stored only for a
        // demo login that has one.
        this.removeWindowFocusListener(this.windowFocusListener);
        LoginTimeMonitor.INSTANCE.checkLoginDelay("LoginWindow", "loginSuccess", "onLoginSuccess");
        LoginTimeMonitor.INSTANCE.turnOff();
        LoggingConfigurator.createServiceAppender("ServiceAppender", "connection");
        LoggingConfigurator.attachAppenderToLogger("obtator.jconnection", "ServiceAppender");
        this.setInputLocked(true);
        JtsSettings.saveProfile(this.getLaunchArgs().getSettingsProfile());
        JtsSettings.saveLastDemoLogon(this.getLoginSettings().isDemoLogin());
        AutoRestartManager.storeSession(getSession().getLoginCredentials(), this.isPaperTrading());
        if (!this.getLoginSettings().isDemoLogin()) {
            return;
        }
        if (!this.isGdprAccepted()) {
            return;
        }
        this.storeGdprAnswer(this.getUserField().getText(), this.getGdprYesButton().isSelected());
    }

    @Override
    public void onCancelRequested() {
        this.onCancelLogin();
    }

    void finishLogin(UserCredentials uc) {
        // Settings are saved before the shutdown check, so they persist even when shutting down
        // stops the rest. Only a first login of a new user marks the welcome screen; uc may be
        // null for that check, but it is passed on unchecked.
        saveUserName();
        saveLoginOptions();
        saveWindowState();
        setInputLocked(false);
        saveDisplaySettings();
        JtsSettings.saveUseSsl(getSession().getConnectionSettings().isSsl());
        saveConnectionOptions();
        JtsSettings.saveLastMode(getSession().getLastMode());
        JtsSettings.saveLastRegion(getSession().getLastRegion());
        if (isShuttingDown()) {
            return;
        }
        if (getSession().isFirstLogin()
                && uc != null
                && (uc.isNewUser())) {
            getSession().setShowWelcome(true);
        }
        WelcomeScreen.show(this, getSession().getWelcomeOptions(), uc);

        setInputsEnabled(false);

        this.startValidation(uc);
    }

    private void startValidation(UserCredentials uc) {
        // Destroys any earlier monitor first, so only one runs. The presenter always receives the
        // current value, including null when the session does not allow a monitor.
        if (this.validator != null) {
            this.validator.destroy();
        }
        this.validator = null;
        ApiConnection conn = this.connectionHelper.connect(uc);
        if (NetworkConnectionMonitor.isConnectionAllowed(this.session)) {
            this.validator = new NetworkConnectionMonitor(conn);
        }
        this.connectionHelper.setValidator(this.validator);
        if (null != this.validator) {
            this.validator.start();
        }
    }

    @Override
    public void exitSession(Runnable notifyExit) {
        // Only stores the callback; onWindowClosed runs it when the window closes.
        exitAction = notifyExit;
        LOG.info("LoginWindow.exitSession()");
        dispose();
    }

    @Override
    public void onWindowClosed() {
        LOG.info("Application exit");
        // Any Throwable from the exit callback is logged so that System.exit(0) is still reached;
        // the exit status is always 0.
        try {
            if ((exitAction != null)) {
                exitAction.run();
            }
        } catch (Throwable t) {
            LOG.error("Exception occurred", t);
        }
        System.exit(0);
    }

    @Override
    protected void onCancel() {
        LOG.info("Cancel login");
        this.dispose();
    }

    private void onCancelLogin() {
        // Only closes the splash screen; the window stays open.
        WelcomeScreen.getSplashScreen().closeSplashScreen();
    }

    @Override
    public void dispose() {
        // Exceptions from the base dispose are swallowed; Errors still propagate.
        try {
            super.dispose();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setStatus(String msg) {
        // After the message dialog is shown, the JVM exits when there is no active connection
        // session; otherwise that session is marked inactive.
        toFront();
        MessageDialog.showMessage(null, msg, 1, -1, null, false, true).show();
        AuthSession connSettings = ConnectionManager.getSession();
        if (connSettings == null) {
            System.exit(0);
            return;
        }
        connSettings.setActive(false);
    }

    @Override
    public void setInputsEnabled(boolean b) {
        super.setInputsEnabled(b);
        // The migrate box simply follows the flag. The store box is recomputed when enabling and
        // forced off when disabling. The credentials panel is notified only on enabling.
        migrateSettingsCheckBox.setEnabled(b);
        if (b) {
            this.updateStoreSettingsState();
        } else {
            this.storeSettingsCheckBox.setEnabled(false);
        }
        if (b) {
            this.getLoginSettings().onInputsEnabled();
        }
    }

    private void updateDemoCaption() {
        // The caption font size is 11 times the scale, truncated. For example, scale 1.25 gives
        // 13.75, so "13" is formatted into the message. Compact layouts drop every "<br>" so the
        // caption stays on one line.
        float scale = Dimens.getScale();

        String text = String.format(
                Messages.get("Demo_caption"),
                Integer.toString((int) (DEMO_CAPTION_SCALE * scale)));

        if (this.isCompactLayout()) {
            text = text.replace("<br>", "");
        }
        this.demoCaptionLabel.setText(text);
    }

    @Override
    protected void setAllFieldsVisible(boolean arg) {
        // With the login dialog manager enabled, the layout's options are reapplied. The left
        // panel always refreshes its layout last.
        layoutHolder.getScrollPane().setVisible(arg);
        this.applyAllFieldsVisible(arg);
        if (LoginDialogsMgr.isEnabled()) {
            layoutHolder.applyOptions(this);
        }
        layoutHolder.getLeftPanel().refreshLayout();
    }

    @Override
    protected void updateTexts() {
        super.updateTexts();
        this.updateDemoCaption();
        String loginString = Messages.get("Login");
        // The title goes on the main window when it is a BackgroundPainter, otherwise on this
        // frame.
        if (this.getMainWindow() instanceof BackgroundPainter) {
            ((BackgroundPainter) this.getMainWindow()).setTitle(loginString);
        } else {
            this.setTitle(loginString);
        }
        getCancelButton().setText(Messages.get("Cancel"));
        this.updateDemoButton();

        migrateSettingsCheckBox.setText(Messages.get("Attempt_to_migrate_settings"));
        storeSettingsCheckBox.setText(Messages.get("Store_settings_on_server"));
        // Resets the store tip to its unchecked text whatever the box's current state.
        storeSettingsTipLabel.setToolTipText(Messages.get("Store_settings_on_server_Tip"));
        migrateSettingsTipLabel.setToolTipText(Messages.get("Migrate_settings_tip"));
        this.loginSettings.updateTexts();
        // Marks the header panel login-ready after the credentials panel has refreshed its texts.
        this.getHeaderPanel().setLoginReady(true);
    }
}
