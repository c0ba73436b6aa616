package obtator.jconnection;

import java.awt.Window;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.ssoserver.PreLogonSsoAuthenticator;
import feature.ssoserver.SsoLinkListener;
import obtator.feature.welcome.WelcomeScreen;
import obtator.gstat.Auditable;
import obtator.gstat.LoginTimeMetrics;
import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthCallback2;
import obtator.jauthentication.AuthErrorCode;
import obtator.jauthentication.IconProvider;
import obtator.jauthentication.ProgressListener;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginSession2;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.validate.NetworkConnectionMonitor;
import obtator.jsetting.JtsSettings;
import obtator.jutils.FuseThread;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.UrlConfig;

/**
 * loginState values: 0 idle or accepted, 1 waiting for the user's decision on a competing session,
 * 2 disconnecting the other session, 3 rejected, 4 switching to read-write.
 */
public abstract class AbstractLoginConnection implements LoginCallbacks {

    final static Logger LOG = LogManager.getLogger(AbstractLoginConnection.class);
    private static final String DEFAULT_SSO_URL = "sso://action=ACCT_MGMT_MAIN&service=AM.LOGIN";

    private final UserCredentials loginUser;
    private final GstatMessageManager statistics;
    ApiConnection session;
    private AuthSession authState;
    int loginState = 0;
    private int loginAttempts;
    private volatile boolean connectionRequested;
    private String lastUserName;
    private NetworkConnectionMonitor validator;

    protected abstract Window getPrimaryWindow();
    protected abstract Window getSecondaryWindow();

    protected abstract void configureWindow(Window window);
    protected abstract boolean isInteractive();

    @Override
    public UserCredentials getLogin() {
        return loginUser;
    }

    public final ApiConnection getConnection() {
        return session;
    }

    @Override
    public int getRetryCount() {
        return loginAttempts;
    }

    /**
     * Outside shutdown this is true only for state 1. During shutdown it reads the low bit, so
     * state 3 also counts.
     */
    @Override
    public boolean isDebug() {
        boolean shuttingDown = ShutdownAction.isShuttingDown();
        int state = loginState;
        if (!shuttingDown) {
            state = state == 1 ? 1 : 0;
        }
        return (state & 1) != 0;
    }

    /**
     * Once shutdown is complete only state 3 counts. Otherwise the low bit makes both 1 and 3
     * count.
     */
    @Override
    public boolean isPaused() {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        int state = loginState;
        if (shutdown) {
            state = state == 3 ? 1 : 0;
        }
        return (state & 1) != 0;
    }

    @Override
    public boolean isAuthenticating() {
        return connectionRequested;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public AuthTimeoutStartegy getTimeoutStrategy() {
        return AuthTimeoutStartegy.AUTH_TIMEOUT;
    }

    @Override
    public GstatMessageManager getStats() {
        return statistics;
    }

    protected void setLoginState(int state) {
        loginState = state;
    }

    protected void setSession(ApiConnection session) {
        this.session = session;
    }

    protected void setAuthState(AuthSession authState) {
        this.authState = authState;
    }

    /**
     * Attempts count from 1, and the constructor calls reset, so a new connection reports one
     * attempt before any flush.
     */
    @Override
    public void reset() {
        loginAttempts = 1;
    }

    @Override
    public void flush() {
        ++loginAttempts;
    }

    protected void setConnectionRequested(boolean connectionRequested) {
        this.connectionRequested = connectionRequested;
    }

    public void setValidator(NetworkConnectionMonitor validator) {
        this.validator = validator;
    }

    protected AbstractLoginConnection(UserCredentials loginInfo, GstatMessageManager statMan) {
        loginUser = loginInfo;
        statistics = statMan;
        reset();
    }

    protected AbstractLoginConnection(UserCredentials loginInfo) {
        this(loginInfo, null);
    }

    protected AuthSession getOrCreateAuthState() {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        AuthSession state = authState;
        if (shutdown) {
            if (state == null) {
                authState = AuthSessionFactory.getInstance();
            }
            state = authState;
        }
        return state;
    }

    /**
     * getLock() must return a LoginSession, or the cast throws.
     */
    protected LoginSession getLoginSession() {
        return (LoginSession) getLock();
    }

    @Override
    public void onAuthRequest(AuthErrorCode errorCode, Integer reqId, IconProvider icon) {
        onAuthResult(errorCode.getMessage(), reqId, icon, Integer.MAX_VALUE, null);
    }

    @Override
    public void onStatus(int value) {
        WelcomeScreen.showStatus(value);
    }

    public ApiConnection connect(UserCredentials details) {
        return connect(details, true);
    }

    /**
     * Once shutdown is complete, a session bound to a different account is disconnected and its
     * validator destroyed. A new TelemetryReportingConnection is created if none is left, the
     * credentials are copied, and update picks relogin over login. Otherwise the existing session
     * is reused and must be non-null.
     */
    public ApiConnection connect(UserCredentials details, boolean update) {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        ApiConnection current = getConnection();
        ApiConnection connection = current;
        if (shutdown) {
            if (connection != null) {
                // drop a connection that belongs to another account
                if (!java.util.Objects.equals(connection.getConnection().getLoginAccountName(), getLoginSession().getAccount())) {
                    current.disconnect(current.getSession(), DisconnectReason.DISCONNECT_BY_DESIGN);
                    setSession(null);
                    if (validator != null) {
                        validator.destroy();
                    }
                    validator = null;
                }
                connection = getConnection();
            } else {
                connection = getConnection();
            }
        }
        if (shutdown) {
            if (connection == null) {
                // SSL follows the auth state; with no auth state a plain connection is made.
                setSession(new TelemetryReportingConnection(this, this, authState != null && authState.requiresSsl()));
            }
            connection = getConnection();
        }
        // prepare runs before any login call on every path.
        connection.prepare();
        if (shutdown) {
            getLogin().copyFrom(details);
            if (update) {
                getConnection().reloginWith(details);
            } else {
                getConnection().loginWith(details);
            }
        } else {
            getConnection().loginWith(details);
        }
        return getConnection();
    }

    protected void showDecisionDialog(String message, Date date, Window parent, DecisionListener listener) {
        CompetitionDialog.show(parent, message, date, listener);
    }
    
    /**
     * Dispatches on loginState: 2 accepts and returns to 0, 1 rearms the decision wait, and 4
     * rejects. Any other state starts a new decision: state 1, a 30 s wait, then the dialog queued
     * on the event thread.
     */
    @Override
    public void onConnectionRequest(int reqId, ProgressListener listener, String info, Date timeValue, AuthCallback2 callContext, boolean canReconnect, String host) {
        boolean shutdown = ShutdownAction.isShuttingDown();
        // The previous user name is kept so hasNames can tell whether the same user repeats.
        String lastName = lastUserName;
        lastUserName = info;
        int state = loginState;
        int expected = 2;
        if (!shutdown) {
            if (state == expected) {
                loginState = 0;
                listener.onAccepted();
                return;
            }
            state = loginState;
            expected = 1;
            if (state == expected) {
                waitForUserDecision(reqId, host);
                return;
            }
            state = loginState;
            expected = 4;
            if (state == expected) {
                rejectLogin(listener);
                return;
            }
            state = loginState;
            expected = 3;
        }
        // Outside shutdown this is true only when the last request was rejected (state 3) and the
        // user name repeats.
        boolean hasNames = state == expected && StringUtils.isEqual(lastUserName, lastName);
        // Set before the wait starts, so a repeated request meanwhile takes the state 1 path.
        loginState = 1;
        waitForUserDecision(reqId, host);
        ApiConnection current = session;
        if (!shutdown) {
            if (getBackupStrategy().on() && current != null) {
                Reporter reporter = current.getReporter();
                if (reporter != null) {
                    reporter = current.getReporter();
                    reporter.report();
                }
            }
            callContext.pause();
            SwingUtilities.invokeLater(new AuthDialogRunnable(this, canReconnect, hasNames, listener, callContext, info, timeValue));
        }
    }

    protected void showWindowWithListener(Window owner, ConnectionListener listener) {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        AuthSession state = authState;
        if (shutdown) {
            if (state == null) {
                ReconnectDialog.showReconnectDialog(owner, listener, false);
                return;
            }
            state = authState;
        }
        boolean authActive = state.isActive();
        ReconnectDialog.showReconnectDialog(owner, listener, authActive);
    }

    @Override
    public void onMessageBox(String message) {
        // no implementation
    }

    /**
     * Disconnects and arms the waiting fuse first, then queues the window through
     * ProgramUtils.invokeLater.
     */
    @Override
    public void onLogin(int reqId, AuthCallback2 context, String host) {
        context.pause();
        disconnectAndWait(reqId, host);
        ProgramUtils.invokeLater(new ShowWindowRunnable(this));
    }

    /**
     * Disconnects and arms the waiting fuse, then schedules a reconnect asynchronously.
     */
    @Override
    public void onLoginFailed(int reqId, AuthCallback2 context, String gateway, String failReason) {
        context.pause();
        disconnectAndWait(reqId, failReason);
        UrlConfig.runAsync(new ReconnectScheduler(this));
    }

    private void hideWindow(Window primaryWindow) {
        PaperAccountDialog.showPaperAccountPrompt(primaryWindow);
    }

    /**
     * Acts only once shutdown is complete, where getOrCreateAuthState creates the session if
     * needed. The session is cancelled, the waiting fuse is armed with no host, and the task is
     * queued on the event thread.
     */
    @Override
    public void runLogin(Runnable task, AuthCallback2 context) {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        AuthSession auth = getOrCreateAuthState();
        if (shutdown) {
            if (auth != null) {
                auth.cancel();
            }
            showWaitingDialog("");
            SwingUtilities.invokeLater(new AuthenticationTask(this, task, context));
        }
    }

    /**
     * session must be set. It is disconnected with NEED_SSL before the SSL dialog task runs for
     * the secondary window.
     */
    @Override
    public void onRetry(int reqId, AuthCallback2 context) {
        session.disconnect(reqId, DisconnectReason.NEED_SSL);
        context.pause();
        Window window = getSecondaryWindow();
        ProgramUtils.invokeLater(new SslDialogTask(this, window));
    }

    @Override
    public void runTask(Runnable task) {
        PreLogonSsoAuthenticator.handleSsoUrl(getSsoUrl(), createSsoCallback(task));
    }

    @Override
    public boolean isTimedOut() {
        return true;
    }

    /**
     * Reflects the demo flag of the current session's connection; session must be set.
     */
    @Override
    public boolean isBusy() {
        return session.getConnection().isDemo();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Resetting to 0 ends any competing-session decision before the listener is told.
     */
    @Override
    public void onAccepted(ProgressListener listener) {
        loginState = 0;
        listener.onAccepted();
    }

    void rejectLogin(ProgressListener listener) {
        loginState = 3;
        listener.onRejected();
    }

    void switchToReadWrite(ProgressListener listener) {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        LOG.info("Competing mobile RO selection: switch to RW");
        loginState = 4;
        ApiConnection current = session;
        if (shutdown) {
            if (current.isReadOnly()) {
                LOG.info("Switching to RW");
                rejectLogin(listener);
                return;
            }
            current = session;
        }
        current.reloginWith(loginUser);
    }

    /**
     * Once shutdown is complete and the session is read-only, the session is cleared and logon
     * continues at once (state 0, accepted). Otherwise the stored credentials log in again and
     * state 2 stays, so the next onConnectionRequest accepts.
     */
    protected void disconnectCompetingSession(ProgressListener listener, AuthCallback2 callback) {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        LOG.info("Competing selection: disconnect another session");
        loginState = 2;
        ApiConnection current = session;
        if (shutdown) {
            if (current.isReadOnly()) {
                session.clear();
                LOG.info("Continue logon");
                loginState = 0;
                callback.resume();
                listener.onAccepted();
                return;
            }
            current = session;
        }
        current.reloginWith(loginUser);
    }

    private static SsoLinkListener createSsoCallback(Runnable continuation) {
        return new SsoFailureCallback(true, continuation);
    }

    /**
     * Arms a 30_000 ms fuse; CompetingDisconnectCallback receives the request id and host.
     */
    private void waitForUserDecision(int reqId, String host) {
        FuseThread.startFuse("waiting-for-user-decision", 30_000L, new CompetingDisconnectCallback(this, reqId, host));
    }

    /**
     * The session is cleared before it is disconnected. A 500 ms fuse then runs
     * DisconnectFarmsCallback with the host.
     */
    final void disconnectAndWait(int reqId, String host) {
        session.clear();
        session.disconnect(reqId, DisconnectReason.DISCONNECT_BY_DESIGN);
        showWaitingDialog(host);
    }

    private void showWaitingDialog(String host) {
        FuseThread.startFuse("cfd", 500L, new DisconnectFarmsCallback(this, host));
    }

    /**
     * Outside shutdown, having no auth session means not started.
     */
    @Override
    public boolean isStarted() {
        boolean shuttingDown = ShutdownAction.isShuttingDown();
        AuthSession state = authState;
        if (!shuttingDown && state == null) {
            return false;
        }
        return state.isReady();
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public String getHost() {
        return LoginSession2.format(null, new Object[]{getServerVersion()});
    }

    /**
     * Once shutdown is complete, a configured URL without text falls back to DEFAULT_SSO_URL.
     */
    private static String getSsoUrl() {
        boolean shutdown = ShutdownAction.isShutdownComplete();
        String ssoUrl = JtsSettings.getSsoUrl();
        if (shutdown) {
            ssoUrl = StringUtils.hasText(ssoUrl) ? ssoUrl : DEFAULT_SSO_URL;
        }
        return ssoUrl;
    }


    public AuthSession getAuthState() {
        return authState != null ? authState : ConnectionManager.getAuthSession();
    }

    @Override
    public boolean isUiLogin() {
        return isInteractive();
    }

    @Override
    public Auditable getTimeMetrics() {
        return new LoginTimeMetrics();
    }

    /**
     * True while the competing-session decision is still open.
     */
    boolean shouldDisconnect() {
        return loginState == 1;
    }

    /**
     * The user did not decide in time: the login of the request is given up.
     */
    void disconnect(int reqId, String host) {
        LOG.info("No decision on competing session from {}: disconnect", host);
        loginState = 0;
        if (session != null) {
            session.disconnect(reqId, DisconnectReason.DISCONNECT_BY_DESIGN);
        }
    }

    /**
     * Ends the application from a login dialog shown over window.
     */
    void terminate(Window window) {
        LOG.info("Terminate login");
        AuthSession auth = getAuthState();
        if (auth != null) {
            auth.disconnect(false);
        }
        if (session != null && session.isSocketActive()) {
            session.disconnect(session.getSession(), DisconnectReason.DISCONNECT_ON_EXIT_SESSION);
        }
        if (window != null) {
            window.dispose();
        }
        new DispatchTask(getClient(), "ExitApplication", new DisconnectDetails(0, null, DisconnectReason.DISCONNECT_ON_EXIT_SESSION)).start();
    }

}
