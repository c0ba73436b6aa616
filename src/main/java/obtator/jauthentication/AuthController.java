/*
 * Runs the NS part of one login over an ApiConnection: start wraps the socket's receive buffer in
 * a CryptConnection, makes it the connection's processor and sends an NsConnectRequest. Two timers
 * guard the login: AuthTimeoutMonitor limits the whole login to 300 s, while
 * AuthResponseMonitorThread watches for a silent server, armed by each send and disarmed by
 * onResponse. Results leave through the AuthListener methods, which forward to the connection's
 * login callbacks. stop ends both timers, disconnect also closes the connection, and reset keeps
 * the socket so the connect request can be sent again.
 */
package obtator.jauthentication;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.BeeUser;
import obtator.jclient.login.UserCredentials;
import obtator.jclient.readonly.ReadOnlyContext;
import obtator.jclient.readonly.ReadOnlyController;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jconnection.ApiConnection;
import obtator.jconnection.DisconnectReason;
import obtator.jconnection.LoginMessageUtil;
import obtator.trader.common.tag.TagRegistry;

/**
 * Drives the NS phase of one login connection: sends the connect request, reads the NS messages
 * through a CryptConnection and reports to the connection's login callbacks until FIX starts.
 */
public class AuthController extends CryptProviderBase implements AuthSettings
{
    private static final Logger LOGGER = LogManager.getLogger(AuthController.class);

    /** "#%#%" plus the four length bytes. */
    public static final int HEADER_LENGTH = 8;
    /**
     * AuthenticationHandlerBase uses this text form of the field separator as its delimiter.
     */
    public static final String DELIMITER = String.valueOf(NsMessage.FIELD_SEPARATOR);
    /**
     * Passed to AuthResponseMonitorThread as its limit; onNoResponseTimeout logs the same value in
     * seconds.
     */
    private static final int RESPONSE_TIMEOUT_SECONDS = 120;
    /**
     * 300000 ms is five minutes for the whole login, set on the monitor in the constructor.
     */
    private static final long LOGIN_TIMEOUT_MS = 300000;

    /**
     * Both codes reach the user through onError: LOGIN_CANCELLED from onCancel, LOGIN_FAILED from
     * abort.
     */
    static final AuthErrorCode LOGIN_CANCELLED = new AuthErrorCode(LoginMessageUtil.LOGIN_CANCELLED, true, 0);
    /**
     * The tag text is looked up once, when the class is initialised.
     */
    static final AuthErrorCode LOGIN_FAILED = new AuthErrorCode(TagRegistry.getTag("Invalid_login"), true, 0);

    final ApiConnection connection;
    final UserCredentials credentials;
    private final AuthTimeoutMonitor monitor;
    /**
     * Created with the controller; getReadOnlyClient returns it and isReadOnlyMode asks it.
     */
    private final ReadOnlyController readOnlyController = new ReadOnlyLaunchController();
    /**
     * input and session stay null until start sets them.
     */
    private CryptConnection input;
    private SecureSessionHandler session;
    /**
     * stop nulls this, so later sends and answers find no monitor and skip it.
     */
    private AuthResponseMonitorThread responseMonitor;
    /**
     * Volatile so a write by stop or reset on one thread is seen by isActive and isCancelled on
     * another.
     */
    private volatile boolean active;
    private boolean ready;
    /**
     * Null until setFarmUser is called; getDescription adds it only when set.
     */
    private String farmUser;

    public AuthController(ApiConnection connection, UserCredentials credentials)
    {
        this.connection = connection;
        this.credentials = credentials;
        // The monitor is given this controller and the label CCP, the same label getDescription
        // uses.
        this.monitor = new AuthTimeoutMonitor(this, "CCP");
        monitor.setTimeout(LOGIN_TIMEOUT_MS);
        // On expiry the timers stop first, then the user is told "Login timed out" through
        // onTimeoutMessage, which reaches the callbacks as onLogin.
        monitor.setCallback(() -> {
            stop();
            onTimeoutMessage(getSession(), monitor, "Login timed out");
        });
    }

    /**
     * Wraps the socket input and sends the connect request.
     */
    public void start()
    {
        // Set first, so from here isActive is true and isCancelled false.
        active = true;
        // The reader and the response monitor are both placed in the caller's thread group.
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        input = new CryptConnection(connection.getSocketConnection(), connection.getSocketConnection().getReceiveBuffer(),
                new ConnectionUpdateRunnable(this), new StopRunnable(this), new ResetRunnable(this), false, group);
        input.controller = this;
        // The cast assumes the CryptConnection's callbacks are a SecureSessionHandler; reset and
        // isAuthenticated rely on it.
        session = (SecureSessionHandler) input.getCallbacks();
        connection.setAuthListener(this);
        if (connection.getCallbacks() instanceof ReadOnlyContext) {
            // the login window binds its read-only support to this log-in's controller
            ((ReadOnlyContext) connection.getCallbacks()).getController();
        }
        // The connection starts feeding incoming bytes to the CryptConnection only after the
        // controller and session are set up.
        connection.setProcessor(input);
        // Started before the first send, so the connect request is already watched with the 120 s
        // limit.
        responseMonitor = new AuthResponseMonitorThread(this, RESPONSE_TIMEOUT_SECONDS, "AuthResponseMonitor", group, false);
        responseMonitor.start();
        // The first request never asks the server to end another session of the same user; that
        // needs sendConnectRequest(true).
        sendConnectRequest(false);
    }

    /**
     * allowRetry asks the server to end another session of the same user.
     */
    void sendConnectRequest(boolean allowRetry)
    {
        AuthParameters parameters = new AuthParameters().setAllowRetry(allowRetry);
        // Without a stored session token the request carries no token type.
        SessionToken token = AuthenticationHandler.getSessionToken();
        if (token != null) {
            parameters.setTokenType(token.getType());
        }
        int minVersion = NsMessage.resolveVersion(this, null);
        int maxVersion = NsMessage.negotiateVersion(null);
        send(new NsConnectRequest(minVersion, maxVersion, credentials.getUser(), true, false, parameters, false, this,
                false, null));
    }

    public void send(NsMessage message)
    {
        // isLoggingEnabled is the debug check, so the message is logged at info only when debug is
        // on and otherwise goes to debug, where it is dropped.
        logNsMessage("sendNSMessage: " + message.getType(), null, isLoggingEnabled());
        try {
            // The response timer is armed before writing, so a slow write counts toward the 120 s
            // too.
            awaitResponse();
            connection.sendMessage(message);
        } catch (Exception e) {
            LOGGER.error("Failed to send {}", message.getType(), e);
            reportError(getSession(), "Failed to send " + message.getType() + " - " + e);
        }
    }

    void sendBytes(byte[] frame) throws Exception
    {
        awaitResponse();
        // The 8 header bytes are cut off: a 20-byte frame sends bytes 8 to 19, and a frame shorter
        // than 8 bytes makes copyOfRange throw.
        connection.sendPacket(Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length));
    }

    /**
     * The server owes an answer from now on.
     */
    private void awaitResponse()
    {
        // Read into a local once, since stop may null the field between the check and the call.
        AuthResponseMonitorThread monitorThread = responseMonitor;
        if (monitorThread != null) {
            // A non-zero time marks the moment from which an answer is owed.
            monitorThread.setLastResponseTime(System.currentTimeMillis());
        }
    }

    /**
     * The server answered; while the user is asked for input nothing is owed.
     */
    void onResponse()
    {
        AuthResponseMonitorThread monitorThread = responseMonitor;
        if (monitorThread != null) {
            monitorThread.setLastResponseTime(0);
        }
    }

    AuthTimeoutMonitor getMonitor()
    {
        return monitor;
    }

    public int getSession()
    {
        return connection.getSession();
    }

    void onNoResponseTimeout()
    {
        LOGGER.warn("No response from the server for {} s", RESPONSE_TIMEOUT_SECONDS);
        // The timers stop before the user is asked, so they cannot fire again while the question
        // is open.
        stop();
        // the connection is given up: the user is asked whether to reconnect
        onTimeoutMessage(getSession(), monitor, "No response from the server");
    }

    /**
     * Forgets the state of the current authentication, e.g. before the connect request is sent
     * again.
     */
    public void reset()
    {
        // the conversation goes on: the connect request is sent again on this socket
        active = true;
        // Only the login timer stops here; unlike stop, the response monitor is kept.
        monitor.deactivate();
        // session is null before start, so a reset then only touches the flag and the timer.
        if (session != null) {
            session.reset();
        }
    }

    public void stop()
    {
        active = false;
        monitor.deactivate();
        // Interrupting the monitor thread ends its watch; the field is then cleared so
        // awaitResponse and onResponse skip it.
        if (responseMonitor != null) {
            responseMonitor.interrupt();
            responseMonitor = null;
        }
    }

    void disconnect()
    {
        stop();
        connection.disconnect(getSession(), DisconnectReason.DISCONNECT_BY_DESIGN);
    }

    /**
     * The text after the frame header, as ASCII.
     */
    public static String decodeText(byte[] bytes, int length)
    {
        // Skips the 8-byte header: with length 20 it decodes bytes 8 to 19 as 12 ASCII characters,
        // and a length under 8 throws.
        return new String(bytes, HEADER_LENGTH, length - HEADER_LENGTH, StandardCharsets.US_ASCII);
    }

    public static void logNsMessage(String message, String peer, boolean verbose)
    {
        // A null peer is logged under the name NS.
        logMessage(message, peer == null ? "NS" : peer, verbose);
    }

    public static void logMessage(String message, String peer, boolean verbose)
    {
        if (verbose) {
            LOGGER.info("[{}] {}", peer, message);
        } else {
            LOGGER.debug("[{}] {}", peer, message);
        }
    }

    public static void logEvent(String event, String peer, boolean verbose)
    {
        logMessage("event " + event, peer, verbose);
    }

    // AuthSettings

    @Override
    public boolean isLoggingEnabled()
    {
        // Tied to the logger's debug level, so NS message logging follows the log configuration.
        return LOGGER.isDebugEnabled();
    }

    @Override
    public boolean isFlagC()
    {
        return false;
    }

    // AuthListener: reported to the login callbacks of the connection

    @Override
    public void onStatus(int connectionId)
    {
        connection.getCallbacks().onStatus(connectionId);
    }

    @Override
    public void onError(int connectionId, AuthErrorCode errorCode)
    {
        connection.getCallbacks().onAuthRequest(errorCode, connectionId, null);
    }

    @Override
    public void onErrorWithIcon(int connectionId, AuthErrorCode errorCode, IconProvider icon)
    {
        connection.getCallbacks().onAuthRequest(errorCode, connectionId, icon);
    }

    @Override
    public void onSession(int connectionId, ProgressListener listener, String userName, Date date,
            AuthCallback2 authCallback2, boolean readOnly, String tokenType)
    {
        connection.getCallbacks().onConnectionRequest(connectionId, listener, userName, date, authCallback2, readOnly,
                tokenType);
    }

    @Override
    public void onTimeoutMessage(int connectionId, AuthCallback2 authCallback2, String message)
    {
        // Timeout messages reach the callbacks as onLogin.
        connection.getCallbacks().onLogin(connectionId, authCallback2, message);
    }

    @Override
    public void onTimeoutAlert(int connectionId, AuthCallback2 authCallback2, String message)
    {
        // The same message is passed as both texts of onLoginFailed.
        connection.getCallbacks().onLoginFailed(connectionId, authCallback2, message, message);
    }

    @Override
    public void onRunnable(Runnable signal, AuthCallback2 authCallback2)
    {
        connection.getCallbacks().runLogin(signal, authCallback2);
    }

    @Override
    public void onInterval(int connectionId, AuthCallback2 authCallback2)
    {
        // Of the forwarding methods, only this one stops the timers before telling the callbacks.
        stop();
        connection.getCallbacks().onRetry(connectionId, authCallback2);
    }

    @Override
    public void onProgressListener(ProgressListener listener)
    {
        connection.getCallbacks().onAccepted(listener);
    }

    /**
     * The password or the authentication was refused.
     */
    @Override
    public void abort(int connectionId)
    {
        LOGGER.info("Authentication failed");
        // The refusal is shown as LOGIN_FAILED before the connection is closed with
        // DISCONNECT_BY_DESIGN.
        onError(connectionId, LOGIN_FAILED);
        disconnect();
    }

    @Override
    public void reportError(int connectionId, String message)
    {
        LOGGER.warn("Login error: {}", message);
        // Any error reported here ends both timers before the callbacks hear of it.
        stop();
        connection.getCallbacks().onError(connectionId, message);
    }

    /**
     * The user gave up the login in a dialog; the login form stays open.
     */
    @Override
    public void onCancel(int connectionId)
    {
        LOGGER.info("Login cancelled");
        stop();
        onError(connectionId, LOGIN_CANCELLED);
        // Unlike abort, the connection is closed through a DisconnectRunnable rather than by
        // disconnect().
        new DisconnectRunnable(this).run();
    }

    @Override
    public void onRetry(int connectionId)
    {
        // Only logged; the connection and both timers are left running.
        LOGGER.info("Second factor refused, waiting for the server");
    }

    @Override
    public void setFarmUser(String farmUser)
    {
        this.farmUser = farmUser;
        LOGGER.info("Farm user: {}", farmUser);
    }

    @Override
    public void updateRemainingTime(int seconds)
    {
        LOGGER.debug("Login time left: {} s", seconds);
    }

    @Override
    public String getDescription()
    {
        // E.g. session 3 with farm user f gives "CCP session 3 farm f"; without a farm user, "CCP
        // session 3".
        return "CCP session " + getSession() + (farmUser == null ? "" : " farm " + farmUser);
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public boolean isPaperConnect()
    {
        return UserCredentials.isPaperUserOf(credentials);
    }

    @Override
    public String getClientVersion()
    {
        return jclient.LauncherProperties.getFullVersion();
    }

    @Override
    public boolean isTokenPresent()
    {
        return AuthenticationHandler.getSessionToken() != null;
    }

    @Override
    public String getClientId()
    {
        return null;
    }

    @Override
    public BeeUser getBeeUser()
    {
        return null;
    }

    @Override
    public MaskedText getMaskedText()
    {
        return MaskedText.EMPTY;
    }

    @Override
    public ReadOnlyController getReadOnlyClient()
    {
        return readOnlyController;
    }

    @Override
    public CipherStatus getCipherStatus()
    {
        return connection.getCipherStatus();
    }

    @Override
    public boolean isAuthenticated()
    {
        // False before start, while session is still null.
        return session != null && session.isAuthenticated();
    }

    @Override
    public boolean isReady()
    {
        return ready;
    }

    @Override
    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    @Override
    public void onReset()
    {
        reset();
    }

    // AuthListener members with nothing to do for a login connection

    @Override
    public void onStart()
    {
    }

    @Override
    public void onCredentials(UserCredentials credentials)
    {
    }

    @Override
    public void onMessage(int connectionId, String key)
    {
    }

    @Override
    public void onMessage(int connectionId, String message, int key)
    {
    }

    @Override
    public void onTimeout(int connectionId)
    {
    }

    @Override
    public void onDone()
    {
    }

    @Override
    public void onProgress(int connectionId)
    {
    }

    @Override
    public void onAttempt(int connectionId)
    {
    }

    @Override
    public void onChallenge(int connectionId)
    {
    }

    @Override
    public void onResend(int connectionId)
    {
    }

    @Override
    public void onTimeoutSet(long timeout)
    {
    }

    @Override
    public void onSecureMessage(int connectionId, String message)
    {
    }

    @Override
    public void onText(String text)
    {
    }

    @Override
    public void onSecondaryText(String text)
    {
    }

    @Override
    public boolean isUnlocked()
    {
        return true;
    }

    @Override
    public String getMessageText()
    {
        return null;
    }

    @Override
    public boolean isSecure()
    {
        return false;
    }

    @Override
    public boolean isHandshakeComplete()
    {
        return false;
    }

    @Override
    public boolean isReadOnlyMode()
    {
        return readOnlyController.isReadOnly();
    }

    @Override
    public boolean isSoftToken()
    {
        // Same answer as isTokenPresent: true while AuthenticationHandler holds a session token.
        return isTokenPresent();
    }

    @Override
    public void setSecured(boolean secured)
    {
    }

    @Override
    public String getSecondaryText()
    {
        return null;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public boolean isRetrying()
    {
        return false;
    }

    @Override
    public boolean isCancelled()
    {
        // A controller not yet started, or stopped, counts as cancelled; start and reset clear
        // this.
        return !active;
    }

    @Override
    public void onIndex(int authType)
    {
    }

    @Override
    public String getSecurityCode()
    {
        return null;
    }
}
