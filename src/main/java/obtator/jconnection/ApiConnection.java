/*
 * Runs one login attempt over a socket and hands the finished session on. prepare picks the end
 * point, and loginWith stores the credentials and starts a LauncherLoginThread. connect opens the
 * socket, asks the user about an untrusted certificate, then starts listening, dispatching, the
 * AuthController conversation and heartbeats. Received bytes go to whatever processor is current.
 * At FIX start the processor switches from the NS message processor to the FIX connection, and the
 * session is passed on through the event thread. onDisconnected, cancelLogin and reset clear the
 * shared flags, which are volatile because several threads read them.
 */
package obtator.jconnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.ssoserver.PreLogonSsoAuthenticator;
import obtator.download.JarDownloader;
import obtator.feature.welcome.WelcomeScreen;
import obtator.jauthentication.AuthController;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.NsHeartBeatRequest;
import obtator.jauthentication.NsMakeRwCommPortType;
import obtator.jauthentication.NsMessage;
import obtator.jclient.login.LoginHelper;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ssl.LoginState;
import obtator.jconnection.ssl.SslErrorInfo;
import obtator.jconnection.validate.NetworkLifecycle;
import obtator.jutils.StringUtils;

/**
 * The login server connection: one TCP socket (TLS on the SSL port when asked) that carries the
 * NS login messages, framed as "#%#%" + int32 length + body, and after FIX_START the FIX session.
 */
public class ApiConnection extends AbstractSocketConnection {
    private static final Logger LOG = LogManager.getLogger(ApiConnection.class);
    /**
     * The same tag is passed to startListening, MessageDispatcher and startPing.
     */
    private static final String NICK = "CCP";
    /** Heartbeat period in ms, NS heartbeats before FIX start and FIX heartbeats after. */
    private static final int HEARTBEAT_INTERVAL = 30_000;

    private final LoginCallbacks callbacks;
    /**
     * Starts from the constructor argument; reconnectWithSsl sets it to true for every later
     * prepare.
     */
    private boolean ssl;
    /**
     * Supplies the socket and login timeout and the retry delay, and is told when each connection
     * is made or lost.
     */
    private final ConnectionDelayCalculator calculator = new ConnectionDelayCalculator();
    private final ReconnectThrottle throttle = new ReconnectThrottle();

    private volatile UserCredentials credentials;
    private volatile ConnectionBase socketConnection;
    /**
     * Receives the socket bytes in dispatchMessage; while it is null, nothing is consumed.
     */
    private volatile ConnectionBase processor;
    private volatile AuthController controller;
    private volatile AuthListener authListener;
    private volatile NetworkLifecycle networkListener;
    private volatile LauncherLoginThread loginThread;
    private volatile String lastError;
    private volatile boolean active;
    /**
     * Set by cancelLogin and onFixStart, and cleared by prepare for the next attempt.
     */
    private volatile boolean done;
    private volatile boolean loggedIn;
    private volatile boolean readOnly;
    private volatile boolean fixStarted;

    public ApiConnection(LoginCallbacks callbacks, boolean ssl) {
        // This empty ConnectionParams is only a placeholder until prepare sets the real end point.
        super(new ConnectionParams());
        this.callbacks = callbacks;
        this.ssl = ssl;
        // the program's session exists from the connection's start, not yet connected
        AuthSessionFactory.getInstance();
    }

    /**
     * The end point with the SSL port when ssl is set (or the settings ask for SSL), else the
     * plain port.
     */
    public static ConnectionParams normalizeParams(ConnectionParams params, boolean ssl) {
        // A null argument is replaced with a default ConnectionParams. If either the flag or the
        // settings ask for SSL, the SSL port is used; with ssl false and source.isSsl() true, for
        // example, the result is still the SSL port.
        ConnectionParams source = params == null ? new ConnectionParams() : params;
        return ssl || source.isSsl() ? source.asSslPort() : source.asPlainPort();
    }

    public LoginCallbacks getCallbacks() {
        return callbacks;
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    /** The credentials being logged in; compared with the session's account. */
    public UserCredentials getConnection() {
        return credentials;
    }

    public ConnectionParams getConnectionParams() {
        return getEndPoint();
    }

    public ConnectionParams getServerAddress() {
        return getEndPoint();
    }

    public ConnectionParams getServerInfo() {
        return getEndPoint();
    }

    public LoginSession getLogonContext() {
        // The callbacks' lock object is expected to be the login session; anything else makes this
        // cast throw ClassCastException.
        return (LoginSession) callbacks.getLock();
    }

    /** The login session, which tells the cookbook mode. */
    public Object getConfig() {
        return callbacks.getLock();
    }

    public int getSession() {
        return getSessionId();
    }

    public ConnectionBase getSocketConnection() {
        return socketConnection;
    }

    /**
     * Selects what receives the socket data: the NS message processor during login.
     */
    public void setProcessor(ConnectionBase processor) {
        this.processor = processor;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    public Reporter getReporter() {
        // The buffer and state are read each time the report runs, not when the Reporter is
        // created.
        return () -> {
            ReceiveBuffer buffer = getSocketBuffer();
            LOG.info("Connection report {} session={} fixStarted={} buffer=[{}]", getEndPoint(), getSessionId(),
                    fixStarted, buffer == null ? "none" : buffer.describeState());
        };
    }

    public ConnectionDelayCalculator getBackupConfig() {
        return calculator;
    }

    /** The time allowed for the login after the socket is open, in ms. */
    public int getLoginTimeout() {
        return calculator.getSocketTimeout();
    }

    /** The delay before the next attempt with hot backup, in ms. */
    public int getRetryDelay() {
        // The single current end point is passed both as the primary list and as the backup list,
        // with attempt number 0.
        List<ConnectionParams> endPoints = Collections.singletonList(getEndPoint());
        return calculator.nextAttemptDelay(endPoints, endPoints, 0);
    }

    /** The delay before the next attempt without hot backup, in ms. */
    public int getReconnectDelay() {
        // The throttle's remaining wait plus the fixed connect offset from
        // ConnectionDelayCalculator.
        return throttle.millisUntilNextAllowed() + ConnectionDelayCalculator.CONNECT_OFFSET;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * The competing session is read-only and the user takes it over: NS 526 "makeRW" asks the
     * server to make this session read-write; the server goes on with the log-in.
     */
    public void makeReadWrite() {
        // Read-only is cleared even when no conversation is running; the NS message is sent only
        // if a controller exists.
        readOnly = false;
        AuthController current = controller;
        if (current != null) {
            current.send(new NsMakeRwCommPortType(NsMessage.resolveVersion(current, null)));
        }
    }

    public boolean isAutoLogin() {
        return !callbacks.isUiLogin();
    }

    public void setNetworkListener(NetworkLifecycle networkListener) {
        this.networkListener = networkListener;
    }

    public void onNetworkConnectionDeemUnreachable() {
        NetworkLifecycle listener = networkListener;
        if (listener != null) {
            listener.onNetworkConnectionDeemUnreachable();
        }
    }

    /** NS FIX_START: the controller hands the session on. */
    public void update(int sessionId) {
        // The id is recorded before onFixStart, which logs it and hands it to the event-thread
        // task.
        setConnectionId(sessionId);
        onFixStart();
    }

    protected void reportSocketOpenStart() {
        LOG.info("Socket open start {}", getEndPoint());
    }

    protected void reportSocketOpenEnd() {
        LOG.info("Socket open end {}", getEndPoint());
    }

    @Override
    protected boolean usesSsl() {
        return getEndPoint().isSsl();
    }

    @Override
    protected boolean supportsSsl() {
        return true;
    }

    /**
     * Takes the end point from the login settings and clears the state of an earlier attempt.
     */
    public void prepare() {
        // Uses this object's ssl flag, so after reconnectWithSsl every later prepare chooses the
        // SSL port.
        setEndPoint(normalizeParams(LoginHelper.getConnectionParams(callbacks.getLock()), ssl));
        done = false;
        lastError = null;
        LOG.info("Connection prepared for {}", getEndPoint().getDisplayAddress());
    }

    public void loginWith(UserCredentials user) {
        // The thread is kept so cancelLogin can set its abortRequested flag; each call starts a
        // new thread and does not stop an earlier one here.
        credentials = user;
        readOnly = false;
        LauncherLoginThread thread = new LauncherLoginThread(callbacks, this, 0, false);
        loginThread = thread;
        thread.start();
    }

    public void reloginWith(UserCredentials user) {
        if (isSocketActive()) {
            // An open socket is closed first, and onDisconnected then resets the shared state
            // before the new attempt starts.
            disconnect(getSessionId(), DisconnectReason.DISCONNECT_BY_DESIGN);
        }
        loginWith(user);
    }

    /**
     * After the need-SSL answer: logs in again with the same credentials on the SSL port.
     */
    public void reconnectWithSsl() {
        if (isSocketActive()) {
            disconnect(getSessionId(), DisconnectReason.NEED_SSL);
        }
        // The flag is set before prepare so the new end point is the SSL port, and the same stored
        // credentials are used again.
        ssl = true;
        prepare();
        loginWith(credentials);
    }

    public void cancelLogin(int connectionId, String reason) {
        LOG.info("Login cancelled [connectionId={}]: {}", connectionId, reason);
        // Marked done first, so code that reads isDone sees the cancel before the disconnect runs.
        done = true;
        LauncherLoginThread thread = loginThread;
        if (thread != null) {
            thread.abortRequested = true;
        }
        if (isSocketActive()) {
            // The disconnect reaches onDisconnected, which passes the details to
            // callbacks.onMessage.
            disconnect(getSessionId(), DisconnectReason.DISCONNECT_BY_DESIGN);
        } else {
            // no socket, so no disconnect gives the form back
            callbacks.setAuthenticated(false);
        }
    }

    /**
     * Stops the login conversation of the current socket.
     */
    public void clear() {
        AuthController current = controller;
        // The field is cleared before stop is called, so a later clear, for example from reset or
        // onDisconnected, finds nothing left to stop.
        controller = null;
        if (current != null) {
            current.stop();
        }
    }

    public void reset() {
        // Unlike onDisconnected, this leaves loggedIn, the calculator and the callbacks untouched.
        clear();
        active = false;
        fixStarted = false;
        processor = null;
    }

    /**
     * Opens the socket after delay ms and starts the login conversation on it: the listener and
     * dispatcher threads, the NS login through the AuthController, and the heartbeats. A server
     * certificate the user accepts in the untrusted-connection dialog is trusted on the retry.
     */
    public void connect(int delay) throws Exception {
        if (delay > 0) {
            // Blocks the calling thread; an interrupt during the wait ends connect with
            // InterruptedException.
            Thread.sleep(delay);
        }
        reportSocketOpenStart();
        SessionSocket socket;
        try {
            socket = openSocket(calculator.getSocketTimeout());
        } catch (IOException e) {
            // Only an SSL end point whose failure has an SslErrorInfo somewhere in its cause chain
            // leads to the question; any other error is passed on unchanged.
            if (!getEndPoint().isSsl() || StringUtils.findCause(e, SslErrorInfo.class) == null) {
                throw e;
            }
            if (!LoginState.askToContinue(WelcomeScreen.getWindow(), e)) {
                // the user refused the certificate: the login stops and the form comes back
                cancelLogin(getConnectionId(), "Untrusted certificate refused");
                throw e;
            }
            // A second open after the user accepts; if this one fails, its exception is passed on
            // with no further question.
            socket = openSocket(calculator.getSocketTimeout());
        }
        reportSocketOpenEnd();
        calculator.markConnectionSet();
        active = true;
        // The end point is marked verified only after a socket has actually opened.
        getEndPoint().setVerified(Boolean.TRUE);
        NetworkLifecycle listener = networkListener;
        if (listener != null) {
            listener.onNetworkConnectionEstablished();
        }
        PreLogonSsoAuthenticator.onConnect(this);
        int sessionId = socket.getSessionId();
        // The listener starts before the processor is set; dispatchMessage returns without
        // consuming while the processor is still null.
        startListening(sessionId, NICK);
        ConnectionBase base = LoginHelper.createConnection(callbacks, getEndPoint());
        if (base instanceof Connection) {
            ((Connection) base).attach(this);
        }
        socketConnection = base;
        // The processor is set before the dispatcher starts, so the first dispatched bytes already
        // have a target.
        processor = base;
        startDispatching(new MessageDispatcher(this, sessionId, NICK));
        // Uses the credentials that loginWith stored, so loginWith must have run before connect.
        AuthController auth = new AuthController(this, credentials);
        controller = auth;
        auth.start();
        // Every 30 seconds sendPing sends an NS or FIX heartbeat, depending on fixStarted.
        startPing(HEARTBEAT_INTERVAL, NICK);
    }

    /**
     * Feeds the received bytes to the current processor until it takes no more.
     */
    @Override
    public void dispatchMessage(int sessionId, Object buffer) throws IOException {
        ReceiveBuffer data = (ReceiveBuffer) buffer;
        // Stops once the socket's session id changes, so leftover bytes are never given to a newer
        // connection.
        while (sessionId == getSessionId()) {
            ConnectionBase target = processor;
            int before = data.getSize();
            if (target == null || before == 0) {
                return;
            }
            target.processInput(before);
            // The loop repeats while input is consumed or the processor has been swapped. For
            // example, if the NS processor takes 40 of 100 bytes and triggers FIX start, the next
            // pass gives the remaining 60 bytes to the FIX connection.
            if (data.getSize() == before && target == processor) {
                return;
            }
        }
    }

    /**
     * Sends an NS message: the four placeholder bytes after "#%#%" become the body length as a
     * big-endian int32.
     */
    public void sendMessage(NsMessage message) throws IOException {
        // ISO-8859-1 maps each character from 0 to 255 to a single byte, so the byte positions
        // match the encoded text.
        byte[] frame = message.encode().getBytes(StandardCharsets.ISO_8859_1);
        // The length excludes the 8 header bytes. A 308-byte frame gives 300, which is written as
        // bytes 0, 0, 1, 0x2C.
        int length = frame.length - HEADER_LENGTH;
        frame[4] = (byte) (length >>> 24);
        frame[5] = (byte) (length >>> 16);
        frame[6] = (byte) (length >>> 8);
        frame[7] = (byte) length;
        send(frame);
    }

    /**
     * Sends a payload in an NS frame: "#%#%" + big-endian int32 length + payload.
     */
    public void sendPacket(byte[] payload) throws IOException {
        byte[] frame = new byte[HEADER_LENGTH + payload.length];
        // The first 4 bytes of the message prefix fill the frame's first 4 bytes.
        System.arraycopy(NsMessage.MESSAGE_PREFIX.getBytes(StandardCharsets.ISO_8859_1), 0, frame, 0, 4);
        frame[4] = (byte) (payload.length >>> 24);
        frame[5] = (byte) (payload.length >>> 16);
        frame[6] = (byte) (payload.length >>> 8);
        frame[7] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        send(frame);
    }

    /**
     * The 4 prefix bytes plus the 4 length bytes.
     */
    private static final int HEADER_LENGTH = 8;

    /**
     * NS FIX_START: the login is complete. The socket now carries FIX, the session is handed to the
     * front end and to the main program.
     */
    public void onFixStart() {
        LOG.info("FIX start on session {}", getSessionId());
        // Stops the NS conversation before the FIX connection becomes the processor, so from here
        // on received bytes go to FIX.
        clear();
        fixStarted = true;
        loggedIn = true;
        done = true;
        processor = socketConnection;
        final AuthSession session = AuthSessionFactory.getInstance();
        session.attach(this);
        // The id is captured now, because the session could change before the event thread runs
        // the task.
        final int sessionId = getSessionId();
        // the login form and the main program's start belong to the event thread
        SwingUtilities.invokeLater(() -> {
            callbacks.getSession(sessionId);
            // the main program comes from the downloaded jars: a failed download is told first
            if (JarDownloader.getJarRegistry() != null && JarDownloader.getJarRegistry().hasFailed()) {
                callbacks.setOffline(false);
            }
            LogonHandlerFactory factory = FixLogonHandlerLoader.getInstance();
            // Without a factory, no telemetry is recorded and onLogon is not called, but the
            // session is still marked ready.
            if (factory != null) {
                LoginHelper.getTelemetry().getRecord().onFixLogin();
                factory.onLogon(session);
            }
            session.setReady(true);
        });
    }

    @Override
    public void sendPing(int pingInterval) {
        try {
            // After FIX start, a Connection sends a FIX heartbeat. Otherwise an NS heartbeat
            // carries the interval in seconds, so 30000 ms becomes "30".
            if (fixStarted && socketConnection instanceof Connection) {
                ((Connection) socketConnection).sendHeartBeat();
            } else {
                sendMessage(new NsHeartBeatRequest(String.valueOf(pingInterval / 1000), getMinNSMsgVersion()));
            }
        } catch (IOException e) {
            // A failed heartbeat is only logged; the exception does not leave sendPing.
            LOG.warn("Heartbeat not sent: {}", e.getMessage());
        }
    }

    @Override
    protected void onDisconnected(DisconnectDetails details) {
        // Leaves done unchanged, so a cancelled attempt stays done, and tells the callbacks last,
        // after all state has been reset.
        clear();
        active = false;
        processor = null;
        calculator.markDisconnectSet();
        loggedIn = false;
        fixStarted = false;
        PreLogonSsoAuthenticator.onLogonOrDisconnect();
        callbacks.onMessage(details);
    }

    @Override
    public String toString() {
        return "ApiConnection[" + getEndPoint() + ",session=" + getSessionId() + "]";
    }
}
