/*
 * The interface has three kinds of members. State queries are polled by the connection and
 * authentication code. Event reports include onAuthRequest, onLoginFailed, onRetry and onMessage.
 * Runnable-taking methods (runLogin, runTask, runOnLogin) hand work to the implementation to run.
 * getSession is where a login finished on a session id becomes the AuthSession passed on; setState
 * takes the id of the session that needs SSL. getRetryCount and flush work together to count
 * attempts from 1.
 */
package obtator.jconnection;

import java.util.Date;

import obtator.gstat.Auditable;
import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthCallback2;
import obtator.jauthentication.AuthDispatcher;
import obtator.jauthentication.AuthErrorCode;
import obtator.jauthentication.IconProvider;
import obtator.jauthentication.ProgressListener;
import obtator.jclient.login.UserCredentials;

/**
 * What the connection and the authentication code report to, and ask of, the login front end.
 */
public interface LoginCallbacks {

    UserCredentials getLogin();

    /** The number of the current login attempt, from 1. */
    int getRetryCount();

    /** Moves on to the next login attempt. */
    void flush();

    void reset();

    boolean isUiLogin();

    boolean isDebug();

    boolean isPaused();

    boolean isAuthenticating();

    boolean isEnabled();

    boolean isLoggedIn();

    boolean isTimedOut();

    boolean isBusy();

    boolean isReady();

    boolean isStarted();

    boolean isClosed();

    boolean isConnected();

    boolean isSecure();

    long getTimeout();

    String getHost();

    String getServerVersion();

    AuthTimeoutStartegy getTimeoutStrategy();

    GstatMessageManager getStats();

    Auditable getTimeMetrics();

    HotBackupStrategy getBackupStrategy();

    /** The login session (a LoginSession). */
    Object getLock();

    ConnectionParams getSettings();

    ShutdownAction getClient();

    void onStatus(int value);

    void onAuthRequest(AuthErrorCode errorCode, Integer reqId, IconProvider icon);

    void onAuthResult(String text, Integer code, IconProvider message, int options, AuthDispatcher.AuthProcessState authState);

    void onConnectionRequest(int reqId, ProgressListener listener, String info, Date timeValue, AuthCallback2 callContext, boolean canReconnect, String host);

    void onAccepted(ProgressListener listener);

    void onLogin(int reqId, AuthCallback2 context, String host);

    void onLoginFailed(int reqId, AuthCallback2 context, String gateway, String failReason);

    void onRetry(int reqId, AuthCallback2 context);

    /**
     * runLogin pairs its task with the AuthCallback2 context of the attempt; runTask and
     * runOnLogin take a task alone.
     */
    void runLogin(Runnable task, AuthCallback2 context);

    void runTask(Runnable task);

    void runOnLogin(Runnable task);

    void onMessageBox(String message);

    void onLockout();

    void onPasswordExpired();

    /** The server needs SSL: disconnect and offer the SSL reconnect. */
    void setState(int sessionId);

    /** Login completed on the given session; returns the session handed to the main program. */
    AuthSession getSession(int sessionId);

    void onMessage(DisconnectDetails details);

    void setAuthenticated(boolean visible);

    void onError(int reason, String message);

    void setOffline(boolean timingError);
}
