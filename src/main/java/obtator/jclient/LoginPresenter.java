/*
 * Drives the login dialog: as the AbstractLoginConnection for a LoginWindow, it feeds the base
 * class settings, windows and flags from that window and turns authentication callbacks into
 * updates of the view, the welcome screen and the connection-requested flag. The view comes from
 * getPanel, which is the LoginWindow unless a read-only session is active, when it is that
 * session's view. UI work is mostly posted with ProgramUtils.invokeLater as tasks of this package
 * that call back through getPanel and the static accessors at the end. Most methods first read
 * ManagedDialog.getGuardState; the behaviour described here is for a null result.
 */
package obtator.jclient;

import java.awt.Window;

import javax.swing.Icon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.WelcomeScreen;
import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthDispatcher;
import obtator.jauthentication.AuthErrorCode;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.IconProvider;
import obtator.jauthentication.NsMessageProcessor;
import obtator.jauthentication.PasswordNoticeFrame;
import obtator.jclient.login.ICcpConnectionFeatureProvider;
import obtator.jclient.login.LoginSettings;
import obtator.jclient.login.UserCredentials;
import obtator.jclient.readonly.ReadOnlyContext;
import obtator.jclient.readonly.ReadOnlyController;
import obtator.jclient.readonly.ReadOnlySession;
import obtator.jconnection.AbstractLoginConnection;
import obtator.jconnection.ApiConnection;
import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionParams;
import obtator.jconnection.ShutdownAction;
import obtator.jconnection.DisconnectDetails;
import obtator.jconnection.DisconnectReason;
import obtator.jconnection.ErrorDialog;
import obtator.jconnection.HotBackupStrategy;
import obtator.jconnection.LoginMessageUtil;
import obtator.jtscomponents.SwingHelper;
import obtator.jutils.DialogUtils;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.trader.common.url.UrlConfig;

import jclient.NeedSslDialog;

/**
 * Manages login dialog UI and component.
 */
public class LoginPresenter extends AbstractLoginConnection implements ReadOnlyContext {

    private static final Logger log = LogManager.getLogger(LoginPresenter.class);

    /**
     * The window this presenter serves. It supplies the session settings, the values behind
     * isConnected, isReady, getClient and getLock, and the default view for getPanel.
     */
    private final LoginWindow mainApp;

    @Override
    protected boolean isInteractive() {
        return true;
    }

    /**
     * Long.MAX_VALUE is the largest long, so this login reports no practical time limit.
     */
    @Override
    public long getTimeout() {
        return Long.MAX_VALUE;
    }

    /**
     * Session settings are read from the window once, here, and passed to the base class together
     * with the credentials.
     */
    public LoginPresenter(LoginWindow mainApp, UserCredentials credentials) {
        super(credentials, mainApp.getSessionSettings());
        this.mainApp = mainApp;
    }

    @Override
    public boolean isConnected() {
        return this.mainApp.windowFocusListener();
    }

    @Override
    public boolean isReady() {
        return this.mainApp.keyDispatcher();
    }

    @Override
    public ShutdownAction getClient() {
        return this.mainApp.exitAction();
    }

    @Override
    public LoginSettings getLock() {
        return this.mainApp.getSession();
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    /**
     * Read on each call from the window's current session rather than stored.
     */
    @Override
    public ConnectionParams getSettings() {
        return this.mainApp.getSession().getConnectionSettings();
    }

    @Override
    public HotBackupStrategy getBackupStrategy() {
        return HotBackupStrategy.ON;
    }

    /**
     * Returns the read-only controller held by the connection's auth listener, or null when there
     * is no connection or no listener. hasActiveSession and getPanel reach the controller through
     * this method.
     */
    @Override
    public ReadOnlyController getController() {
        int[] guard = ManagedDialog.getGuardState();
        ReadOnlyController controller = null;
        ApiConnection conn = getConnection();
        if (guard == null) {
            if (conn == null) {
                return null;
            }
            conn = getConnection();
        }
        AuthListener authListener = conn.getAuthListener();
        if (guard == null) {
            if (authListener == null) {
                return null;
            }
            authListener = getConnection().getAuthListener();
        }
        controller = authListener.getReadOnlyClient();
        // Binding happens once. A controller without a context gets this presenter as its context
        // and is switched on and made read-only. A controller that already has a context is
        // returned unchanged, even if that context is not this presenter.
        if (guard == null) {
            if (controller.getContext() == null) {
                controller.setContext(this);
                // Bound to this log-in: read-only support is on for it.
                controller.setControllerActive(true);
                controller.setReadOnly(true);
            }
        }
        return controller;
    }

    /**
     * Chooses the view for every UI update. It returns the LoginWindow when hasActiveSession is
     * false; otherwise it returns the view of the ReadOnlySession controller. Since the choice is
     * made on each call, one task can address different views before and after a read-only session
     * starts.
     */
    final LoginDialogView getPanel() {
        int[] guard = ManagedDialog.getGuardState();
        LoginDialogView view = this.mainApp;
        boolean cond = hasActiveSession();
        ReadOnlyController controller;
        if (guard == null) {
            if (!cond) {
                return view;
            }
            controller = getController();
            if (guard != null) {
                view = ((ReadOnlySession) controller).getSession();
                return view;
            }
            cond = controller instanceof ReadOnlySession;
        }
        if (!cond) {
            view = null;
        } else {
            controller = getController();
            view = ((ReadOnlySession) controller).getSession();
        }
        return view;
    }

    /**
     * True only when every check passes: a controller exists, it is read-only, it is a
     * ReadOnlySession, and that session reports hasSession. The first check that fails returns
     * false, so a missing controller never reaches isReadOnly.
     */
    final boolean hasActiveSession() {
        int[] guard = ManagedDialog.getGuardState();
        ReadOnlyController controller = getController();
        if (guard == null) {
            if (controller == null) {
                return false;
            }
        }
        boolean cond = controller.isReadOnly();
        if (guard == null) {
            if (!cond) {
                return false;
            }
            cond = controller instanceof ReadOnlySession;
        }
        if (guard == null) {
            if (!cond) {
                return false;
            }
            cond = ((ReadOnlySession) controller).hasSession();
        }
        if (guard != null) {
            return cond;
        }
        if (cond) {
            return true;
        }
        return false;
    }

    /**
     * Returns "I" when InstallerType reports an install4j-updatable install and "S" otherwise. The
     * later standalone check can only pick "S", which is already the default.
     */
    @Override
    public String getServerVersion() {
        int[] guard = ManagedDialog.getGuardState();
        String type = "S";
        boolean installerFlag = InstallerType.getInstance().isInstall4jUpdatable();
        if (guard == null) {
            if (installerFlag) {
                type = "I";
                if (guard == null) {
                    return type;
                }
            }
            installerFlag = InstallerType.getInstance().isInstall4jStandalone();
        }
        if (installerFlag) {
            type = "S";
        }
        return type;
    }

    /**
     * Closes the view unless the text marks a cancelled login, so a cancelled login keeps its form
     * open. The result then goes to showLoginStatus with the provider's icon, or with no icon when
     * the provider is null.
     */
    @Override
    public void onAuthResult(String text, Integer code, IconProvider message, int options, AuthDispatcher.AuthProcessState authState) {
        int[] guard = ManagedDialog.getGuardState();
        if (!LoginMessageUtil.isLoginCancelled(text)) {
            getPanel().close();
        }
        Icon icon = null;
        if (guard == null) {
            if (message != null) {
                icon = message.getIcon();
            }
        } else {
            icon = message.getIcon();
        }
        showLoginStatus(text, code, icon, options, authState);
    }

    /**
     * Like onAuthResult, but the view also stays open when the request is visible. Options are
     * always Integer.MAX_VALUE and the auth state is null. In showLoginStatus that skips the
     * url-registration branch, hides the welcome screen, and runs the status task instead of
     * showing the welcome screen again.
     */
    @Override
    public void onAuthRequest(AuthErrorCode request, Integer code, IconProvider info) {
        int[] guard = ManagedDialog.getGuardState();
        boolean keepPanel = LoginMessageUtil.isLoginCancelled(request.getMessage());
        closePanel: {
            if (guard == null) {
                if (keepPanel) {
                    break closePanel;
                }
                keepPanel = request.isVisible();
            }
            if (!keepPanel) {
                getPanel().close();
            }
        }
        String text = request.getMessage();
        Icon icon = null;
        if (guard == null) {
            if (info == null) {
                icon = null;
            } else {
                icon = info.getIcon();
            }
        } else {
            icon = info.getIcon();
        }
        if (request == NsMessageProcessor.NO_PAPER_MAPPING) {
            // the form comes back and the paper-account prompt tells it, with its create-account link
            showLoginStatus(null, code, icon, Integer.MAX_VALUE, null);
            // Hides the primary window in a later event-queue run, after showLoginStatus has
            // returned. The null text leaves the request's message out of the status.
            ProgramUtils.invokeLater(() -> hideWindow(getPrimaryWindow()));
            return;
        }
        showLoginStatus(text, code, icon, Integer.MAX_VALUE, null);
    }

    /**
     * Central handler for authentication outcomes. It starts the stats manager, decides whether
     * the welcome screen stays, and marks the connection as requested. Then it delivers a
     * LoginStatusTask in one of three ways: deferred behind UrlConfig.register, run at once
     * through runTask, or queued with invokeLater. The only case that skips the task is a
     * default-server auto-login whose state is STARTED, which shows the welcome screen again
     * instead.
     */
    private void showLoginStatus(final String text, Integer code, final Icon info, int options, final AuthDispatcher.AuthProcessState authState) {
        int[] guard = ManagedDialog.getGuardState();
        GstatMessageManager manager = getStats();
        UserCredentials credentials = getLogin();
        // Stats start only when both the manager and the login credentials exist. The peer is
        // taken from the live connection's endpoint, so a connection must be present at that
        // point.
        if (manager != null && credentials != null) {
            manager.setPeer(getConnection().getEndPoint().getHostPort());
            manager.setUser(credentials.getUser(), mainApp.isPaperTrading());
            manager.start();
        }
        boolean cond = getLock().isUseDefaultServer();
        // The welcome screen stays up only for a default-server auto-login whose authentication
        // has STARTED; every other combination hides it here.
        hideWelcome: {
            if (guard == null) {
                if (!cond) {
                    WelcomeScreen.hide();
                    break hideWelcome;
                }
                cond = getConnection().isAutoLogin();
            }
            if (!cond || authState != AuthDispatcher.AuthProcessState.STARTED) {
                WelcomeScreen.hide();
            }
        }
        // Set before any branch. Only the welcome-screen branch at the end and restoreLoginForm
        // clear it again.
        setConnectionRequested(true);
        Runnable task = new LoginStatusTask(this, text, code, info);
        int option = options;
        if (guard == null) {
            // Options 1 defers the status until the UrlConfig callback runs, and the method
            // returns without showing anything now.
            if (option == 1) {
                UrlConfig.register(StringUtils.wrap(() -> {
                    int[] lambdaGuard = ManagedDialog.getGuardState();
                    if (lambdaGuard == null) {
                        if (!UrlConfig.current.isEnabled()) {
                            task.run();
                            return;
                        }
                        // With the url config enabled, the form is restored behind a bad-login
                        // dialog and the status task is not run.
                        restoreLoginForm();
                    }
                    if (lambdaGuard == null) {
                        return;
                    }
                    task.run();
                }));
                if (guard == null) {
                    return;
                }
            }
            // Only the text "PUBLISH:ACK" can be run at once, and only when the connection
            // supports NONBRSTOP. runTask also clears the LoginWindow fields first.
            option = "PUBLISH:ACK".equals(text) ? 1 : 0;
        }
        if (guard == null) {
            if (option != 0) {
                option = getLock().supportsFeature(ICcpConnectionFeatureProvider.CcpConnectionFeature.NONBRSTOP) ? 1 : 0;
                if (guard == null) {
                    if (option != 0) {
                        runTask(task);
                        if (guard == null) {
                            return;
                        }
                    }
                    option = getLock().isUseDefaultServer() ? 1 : 0;
                }
            } else {
                option = getLock().isUseDefaultServer() ? 1 : 0;
            }
        }
        // Queues the status task unless the default server is used, auto-login is on and authState
        // is STARTED. Example: default server plus auto-login with state STARTED clears the
        // requested flag and shows the welcome screen, while the same settings with a null state
        // queue the task.
        showWelcome: {
            showTask: {
                if (guard == null) {
                    if (option == 0) {
                        break showTask;
                    }
                    option = getConnection().isAutoLogin() ? 1 : 0;
                }
                if (option != 0 && authState == AuthDispatcher.AuthProcessState.STARTED) {
                    break showWelcome;
                }
            }
            ProgramUtils.invokeLater(task);
            if (guard == null) {
                return;
            }
        }
        setConnectionRequested(false);
        ProgramUtils.invokeLater(WelcomeScreen::show);
    }

    /**
     * Shows the bad-login dialog, then puts the form back into an editable state and focuses the
     * password field. getPanel is called on each step, so every step targets whichever view is
     * current at that moment.
     */
    private void restoreLoginForm() {
        ErrorDialog.showBadLogin(getPanel().getWindow());
        setConnectionRequested(false);
        getPanel().getWindow().setVisible(true);
        getPanel().setInputsEnabled(true);
        getPanel().setEnabled(true);
        getPanel().getPasswordField().requestFocus();
    }

    /**
     * Without an icon, the type is passed to DialogUtils as the message type. With an icon, an
     * ErrorMessageDialog is shown instead and the type is not used.
     */
    void showMessage(final Window parent, final String msg, final String title, final int type, Icon icon) {
        int[] guard = ManagedDialog.getGuardState();
        plainDialog: {
            if (guard == null) {
                if (icon != null) {
                    break plainDialog;
                }
                DialogUtils.showDialog(parent, msg, title, Integer.valueOf(type));
            }
            if (guard == null) {
                return;
            }
        }
        new ErrorMessageDialog(parent, title, msg, icon).setVisible(true);
    }

    @Override
    public void onLockout() {
        // Dismiss login window
        getPanel().close();
        WelcomeScreen.hide();
        // Stays requested until EnableLoginTask clears it after the lockout notice closes.
        setConnectionRequested(true);
        // Show account locked dialog
        ProgramUtils.invokeLater(new ShowLoginDialogTask(this));
    }

    @Override
    public void onPasswordExpired() {
        WelcomeScreen.hide();
        setConnectionRequested(true);
        // Show password expired dialog
        ProgramUtils.invokeLater(() -> {
            // Runs when the notice closes. It clears the requested flag, then disables an enabled
            // auth session; failing that, it re-enables the form inputs.
            PasswordNoticeFrame.showPasswordExpiredNotice(getPanel().getWindow(), () -> {
                int[] guard = ManagedDialog.getGuardState();
                setConnectionRequested(false);
                if (guard == null) {
                    if (getAuthState() != null) {
                        if (guard == null) {
                            if (getAuthState().isEnabled()) {
                                getAuthState().setEnabled(false);
                                return;
                            }
                        }
                    }
                }
                getPanel().setInputsEnabled(true);
            });
        });
    }

    /**
     * Disconnects with reason NEED_SSL, passing interestMask as the disconnect's first argument,
     * then shows the SSL-needed dialog for the same connection. The connection must exist, since
     * it is used without a null check.
     */
    @Override
    public void setState(int interestMask) {
        ApiConnection conn = getConnection();
        conn.disconnect(interestMask, DisconnectReason.NEED_SSL);
        NeedSslDialog.displayForApi(getPanel().getWindow(), conn, getAuthState());
    }

    /**
     * Called when login succeeds. It resets state and locks the form, clears the password unless
     * this is a demo login or caps lock is on, and clears the fields. When no settings directory
     * exists, it records the account name; then it notifies the view and returns the current auth
     * session.
     */
    @Override
    public AuthSession getSession(int serverId) {
        int[] guard = ManagedDialog.getGuardState();
        reset();
        // Login is complete, so turn off the progress bar
        getPanel().getUserField().setEditable(false);
        getPanel().setEnabled(false);
        getPanel().setInputsEnabled(false);
        // Demo logins keep the password field as it is.
        boolean cond = getLogin().isDemo();
        if (guard == null) {
            if (!cond) {
                cond = getPanel().isCapsLockOn();
                if (guard == null) {
                    if (!cond) {
                        // Clear out the password field <-- only if caps lock is not on
                        getPanel().getPasswordField().setText("");
                        getPanel().getPasswordField().setCaretPosition(0);
                    }
                }
            }
            getPanel().clearFields();
            if (guard != null) {
                return getAuthState();
            }
            cond = LoginWindow.hasSettingsDir();
        }
        if (!cond) {
            // If file doesn't exist then save name in ini for later reference
            String loginName = LogonSettings.getAccountName();
            if (guard == null) {
                // The write happens only when the name differs from the stored account setting, so
                // repeat logins skip the save.
                if (!StringUtils.isEqual(loginName, LogonSettings.getSettings().getAccountSetting())) {
                    log.info("Save setting dir to ini file: {}", loginName);
                    JtsSettings.saveSettingsDir(loginName);
                }
                getPanel().onLoginSuccess();
            }
        } else {
            getPanel().onLoginSuccess();
        }
        return getAuthState();
    }

    /**
     * A disconnect by design also starts the final-disconnect path with visible false, unless
     * debugging is on. The details are then handed to the auth session after waitForReady(60000).
     * If that wait fails, a warning is logged and the details are still handled.
     */
    @Override
    public void onMessage(DisconnectDetails details) {
        int[] guard = ManagedDialog.getGuardState();
        if (details.getReason() == DisconnectReason.DISCONNECT_BY_DESIGN) {
            if (guard == null) {
                if (!isDebug()) {
                    setAuthenticated(false);
                }
            }
        }
        AuthSession authState = getAuthState();
        if (guard == null) {
            if (authState == null) {
                return;
            }
        }
        if (guard == null) {
            if (!authState.waitForReady(60000)) {
                log.warn("Error", WarningFactory.createWarning("Timeout while waiting for control initialization"));
            }
        }
        authState.handleDisconnect(details);
    }

    /**
     * Resets state, tells the connection settings about the final disconnect, then queues
     * FinalDisconnectTask. visible decides whether the login window is shown again.
     */
    @Override
    public void setAuthenticated(boolean visible) {
        reset();
        getLock().getConnectionSettings().onFinalDisconnect();
        ProgramUtils.invokeLater(new FinalDisconnectTask(this, visible));
    }

    /**
     * The message is queued for the status line first, so it is shown even when there is no
     * connection to disconnect.
     */
    @Override
    public void onError(int reason, String message) {
        int[] guard = ManagedDialog.getGuardState();
        ProgramUtils.invokeLater(new ShowMessageTask(this, message));
        ApiConnection conn = getConnection();
        if (guard == null) {
            if (conn == null) {
                return;
            }
        }
        conn.disconnect(reason, DisconnectReason.DISCONNECT_BY_DESIGN);
    }

    /**
     * Prefers the welcome screen window. Without it, the auth session's window is used when the
     * session exists and is enabled; otherwise the current view's window is used.
     */
    @Override
    protected Window getPrimaryWindow() {
        int[] guard = ManagedDialog.getGuardState();
        Window window = WelcomeScreen.getWindow();
        if (guard == null) {
            if (window != null) {
                window = WelcomeScreen.getWindow();
            } else {
                LoginPresenter loginPresenter = this;
                if (guard == null) {
                    if (loginPresenter.getAuthState() != null) {
                        loginPresenter = this;
                        if (guard != null) {
                            window = loginPresenter.getPanel().getWindow();
                        } else {
                            if (loginPresenter.getAuthState().isEnabled()) {
                                window = getAuthState().getWindow();
                            } else {
                                loginPresenter = this;
                                window = loginPresenter.getPanel().getWindow();
                            }
                        }
                    } else {
                        loginPresenter = this;
                        window = loginPresenter.getPanel().getWindow();
                    }
                } else {
                    window = loginPresenter.getPanel().getWindow();
                }
            }
        }
        return window;
    }

    @Override
    protected Window getSecondaryWindow() {
        return getPanel().getWindow();
    }

    /**
     * A ConnectionAware window gets its connection enabled and the user field is not focused. Any
     * other window leads to focusing the view's user field.
     */
    @Override
    protected void configureWindow(Window parent) {
        int[] guard = ManagedDialog.getGuardState();
        Window target = parent;
        if (guard == null) {
            if (!(target instanceof ConnectionAware)) {
                getPanel().focusUserField();
                return;
            }
            target = parent;
        }
        ConnectionAware aware = (ConnectionAware) target;
        aware.setConnectionEnabled(true);
        if (guard == null) {
            return;
        }
        getPanel().focusUserField();
    }

    /**
     * The task is always handed to the LoginWindow. When a read-only session makes getPanel return
     * another view, that view gets the same task as well.
     */
    @Override
    public void runOnLogin(Runnable task) {
        int[] guard = ManagedDialog.getGuardState();
        this.mainApp.runLater(task);
        LoginDialogView panel = getPanel();
        if (guard == null) {
            if (panel == this.mainApp) {
                return;
            }
            panel = getPanel();
        }
        panel.runLater(task);
    }

    /**
     * Clears the LoginWindow fields before the base class runs the task.
     */
    @Override
    public void runTask(Runnable task) {
        this.mainApp.clearFields();
        super.runTask(task);
    }

    /**
     * A timing error queues AutoUpdateFailureTask; any other offline cause queues
     * DownloadErrorTask. Both run through StringUtils.runAsync.
     */
    @Override
    public void setOffline(boolean timingError) {
        int[] guard = ManagedDialog.getGuardState();
        timingFailure: {
            if (guard == null) {
                if (timingError) {
                    break timingFailure;
                }
                StringUtils.runAsync(new DownloadErrorTask(this));
            }
            if (guard == null) {
                return;
            }
        }
        StringUtils.runAsync(new AutoUpdateFailureTask(this));
    }

    /**
     * Refreshes the BaseLoginWindow frame found by SwingHelper, and does nothing when none is
     * found.
     */
    @Override
    public void onMessageBox(String occurred) {
        int[] guard = ManagedDialog.getGuardState();
        BaseLoginWindow view = SwingHelper.findFrame(BaseLoginWindow.class);
        if (guard == null) {
            if (view == null) {
                return;
            }
        }
        view.refresh();
    }

    // Static access to the inherited connection state for the helper tasks of this package
    static void requestConnection(LoginPresenter presenter, boolean requested) {
        presenter.setConnectionRequested(requested);
    }

    static void updateConnectionRequested(LoginPresenter presenter, boolean requested) {
        presenter.setConnectionRequested(requested);
    }

    /**
     * The six accessors below all return the same getAuthState(). Each call reads the current auth
     * session again, so a session replaced between a check and a disable is seen by the later
     * call.
     */
    static AuthSession authStateOf(LoginPresenter presenter) {
        return presenter.getAuthState();
    }

    static AuthSession authStateToCheck(LoginPresenter presenter) {
        return presenter.getAuthState();
    }

    static AuthSession authStateToDisable(LoginPresenter presenter) {
        return presenter.getAuthState();
    }

    static AuthSession finalAuthStateOf(LoginPresenter presenter) {
        return presenter.getAuthState();
    }

    static AuthSession finalAuthStateToCheck(LoginPresenter presenter) {
        return presenter.getAuthState();
    }

    static AuthSession finalAuthStateToDisable(LoginPresenter presenter) {
        return presenter.getAuthState();
    }
}
