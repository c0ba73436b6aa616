/*
 * A subclass supplies the end point and the three abstract hooks. openSocket connects; attach then
 * stores the SessionSocket and its output stream, and from then on send writes under this object's
 * lock. startPing runs a daemon PingThread, which a later startPing or stopPing interrupts. Every
 * close goes through reportDisconnect. It drops the socket under the lock, stops pings, calls
 * handleStatus, closes the socket, then calls cleanup and onDisconnected, in that order. Session
 * ids tie each report to one socket.
 */
package obtator.jconnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.ssl.LoginLogs;

/**
 * Owns the socket of a connection: opening it (plain or TLS), writing to it, the heartbeat thread
 * and the disconnect reporting. Subclasses dispatch what is read.
 */
public abstract class Dispatcher {
    static final Logger logger = LogManager.getLogger(Dispatcher.class);

    /** Set by SslPeerCertificateListener when a TLS handshake completes. */
    X509Certificate peerCertificate;

    /**
     * Stored at construction and returned by getToken; this class does nothing else with it.
     */
    private final Object token;
    /**
     * Volatile and replaceable through setEndPoint. openSocket reads it once so that a single open
     * never mixes two end points.
     */
    private volatile ConnectionParams endPoint;
    private volatile SessionSocket sessionSocket;
    /**
     * Changed only while this object is locked (attach, reportDisconnect) and used by send under
     * the same lock.
     */
    private OutputStream output;
    private PingThread pingThread;

    protected Dispatcher(ConnectionParams params, Object token) {
        this.endPoint = params;
        this.token = token;
    }

    protected Dispatcher(ConnectionParams params) {
        this(params, null);
    }

    /**
     * Wraps a socket that is already open: the parameters are taken from it and attach prepares it
     * for send without openSocket. Failing to get the output stream fails the construction.
     */
    protected Dispatcher(SessionSocket socket, Object token) throws IOException {
        this(new ConnectionParams(socket), token);
        attach(socket);
    }

    protected Dispatcher(SessionSocket socket) throws IOException {
        this(socket, null);
    }

    public static boolean isModeOne() {
        return false;
    }

    public static boolean isModeTwo() {
        return true;
    }

    public abstract void dispatchMessage(int msgId, Object object) throws IOException;

    public abstract void handleStatus(DisconnectDetails details);

    protected abstract void cleanup();

    protected String describeConnection() {
        return toString();
    }

    public Object getToken() {
        return token;
    }

    public ConnectionParams getEndPoint() {
        return endPoint;
    }

    protected void setEndPoint(ConnectionParams endPoint) {
        this.endPoint = endPoint;
    }

    public SessionSocket getSessionSocket() {
        return sessionSocket;
    }

    public int getSessionId() {
        SessionSocket s = sessionSocket;
        // 0 when there is no socket. reportDisconnect takes a report with id 0 as meaning whatever
        // socket is current.
        return s == null ? 0 : s.getSessionId();
    }

    public boolean isSocketActive() {
        SessionSocket s = sessionSocket;
        // A socket closed locally counts as inactive, because isConnected stays true after close
        // and only isClosed changes.
        return s != null && s.getSocket().isConnected() && !s.getSocket().isClosed();
    }

    /**
     * The receive buffer size of the open socket; 0 once it is closed.
     */
    public int getInitialBufferSize() {
        try {
            // A socket that is not active gives 0 without asking for the size.
            return isSocketActive() ? sessionSocket.getSocket().getReceiveBufferSize() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The name used for this connection in log lines.
     */
    public String previousListener() {
        // For example, the describeConnection text followed by the end point in brackets.
        return describeConnection() + "[" + endPoint + "]";
    }

    /**
     * Opens the socket to the end point, through TLS when it is an SSL end point. The client id,
     * when set, is the local port. A certificate the JVM does not trust fails the handshake with
     * an SslErrorInfo in its cause chain.
     */
    protected SessionSocket openSocket(int connectTimeoutMillis) throws IOException {
        ConnectionParams params = endPoint;
        logger.info("Opening socket to {} ...", params.getDisplayAddress());
        // TLS sockets come from a factory that is asked for the specific host.
        Socket socket = params.isSsl() ? LoginLogs.getInstance().createSocketFactory(params.getHost()).createSocket() : new Socket();
        try {
            // A client id above 0 binds that local port before connect. Address reuse allows the
            // port to be bound again soon after an earlier close.
            if (params.getClientId() > 0) {
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(params.getClientId()));
            }
            // In Java, a timeout of 0 waits without limit.
            socket.connect(new InetSocketAddress(params.getHost(), params.getPort()), connectTimeoutMillis);
            socket.setTcpNoDelay(true);
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).addHandshakeCompletedListener(new SslPeerCertificateListener(this));
                // The handshake is bounded by the connect timeout. Setting 0 afterwards removes
                // the read timeout for normal reading.
                socket.setSoTimeout(connectTimeoutMillis);
                ((SSLSocket) socket).startHandshake();
                socket.setSoTimeout(0);
            }
        } catch (IOException e) {
            // Any failure closes the socket, so no half-open socket is left behind. The exception
            // is rethrown unchanged.
            socket.close();
            throw e;
        }
        SessionSocket result = new SessionSocket(socket);
        // The socket becomes current only after connect and any handshake have succeeded.
        attach(result);
        logger.info("Socket open {} local port {}", result, socket.getLocalPort());
        return result;
    }

    /**
     * Locked so that send never sees a new socket together with the old output stream.
     */
    private synchronized void attach(SessionSocket socket) throws IOException {
        this.sessionSocket = socket;
        this.output = socket.getSocket().getOutputStream();
    }

    /**
     * Writes the bytes to the socket as one piece.
     */
    public void send(byte[] data) throws IOException {
        synchronized (this) {
            // Before attach, or after a disconnect that dropped the socket, send throws instead of
            // writing.
            if (output == null || !isSocketActive()) {
                throw new IOException("Socket is not connected: " + previousListener());
            }
            // Writing and flushing under the lock keeps messages from different threads from
            // interleaving.
            output.write(data);
            output.flush();
        }
    }

    /**
     * Sends one heartbeat; pingInterval is the heartbeat period in ms.
     */
    public abstract void sendPing(int pingInterval);

    protected synchronized void startPing(int pingInterval, String diagnosticName) {
        // Any earlier ping thread is stopped first, so each dispatcher has at most one.
        stopPing();
        // The thread is given the current session id, which ties it to this socket.
        pingThread = new PingThread(this, getSessionId(), pingInterval, diagnosticName + "Ping");
        // As a daemon, it does not keep the JVM alive.
        pingThread.setDaemon(true);
        pingThread.start();
    }

    protected synchronized void stopPing() {
        if (pingThread != null) {
            // Interrupting only asks the thread to stop; it is not joined.
            pingThread.interrupt();
            pingThread = null;
        }
    }

    public void disconnect(int sessionId, DisconnectReason reason) {
        // Uses the current end point and goes through the same once-only path as every other
        // close.
        reportDisconnect(new DisconnectDetails(sessionId, endPoint, reason));
    }

    /**
     * Handles a disconnect of the given session once: stale reports of an older socket are
     * ignored. The listener and dispatcher stop, the socket closes unless it is to be kept, then
     * cleanup runs.
     */
    public void reportDisconnect(DisconnectDetails details) {
        SessionSocket socket;
        synchronized (this) {
            socket = sessionSocket;
            // A report for another socket is ignored, and so is any report when there is no
            // socket: for example, with the current session 7, a report for 5 is dropped. A report
            // that arrives after the socket was dropped is likewise ignored, so the close steps
            // run only once per socket.
            if (socket == null || (details.getSessionId() != 0 && details.getSessionId() != socket.getSessionId())) {
                logger.info("Ignoring disconnect of an old session: {}", details);
                return;
            }
            // When the socket is to be kept, socket and output stay, and send still works after
            // the report.
            if (!details.isKeepSocketOpen()) {
                sessionSocket = null;
                output = null;
            }
        }
        // Stamped only after the report has been accepted.
        details.setTimestamp(System.currentTimeMillis());
        logger.info("Disconnect {}", details);
        // Pings stop before handleStatus, so no heartbeat is sent on a connection being torn down.
        stopPing();
        handleStatus(details);
        if (!details.isKeepSocketOpen()) {
            // The close follows handleStatus. A failure to close is only logged, and cleanup still
            // runs.
            try {
                socket.getSocket().close();
            } catch (IOException e) {
                logger.catching(e);
            }
        }
        // cleanup and onDisconnected run even when the socket was kept open.
        cleanup();
        onDisconnected(details);
    }

    /**
     * Called after a disconnect was handled.
     */
    protected void onDisconnected(DisconnectDetails details) {
    }
}
