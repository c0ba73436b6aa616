/*
 * Reads bytes from a connection's socket on a dedicated thread and appends them to the
 * connection's receive buffer, sleeping and polling whenever that buffer is full. The constructor
 * captures the socket input stream, the shared buffer, a timestamp buffer and a tracker; run caps
 * the read size, moves any join data from createState, sets ready, then reads until interrupted,
 * end of stream or an error. Read failures are reported to the connection as broken-socket
 * disconnects. shutdown closes the socket before interrupting, and the closing flag tells
 * interrupt whether a warning is due.
 */
package obtator.jconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;

/**
 * This thread listens to a socket and receives all data coming over it.
 */
public class SocketListenerThread extends NamedThread {

    private static final Logger LOG =
            LogManager.getLogger(SocketListenerThread.class);
    /**
     * One shared instance serves every listener created without keepPacketData.
     */
    private static final TimestampBuffer DEFAULT_BUFFER_SIZER =
            new NullTimestampBuffer();

    /**
     * Upper bound on the read array; an initial size of 100000 from the connection is cut to
     * 65536.
     */
    private static final int MAX_BUFFER_SIZE = 64 * 1024;
    /**
     * Default pause in milliseconds between polls while the receive buffer has no room.
     */
    private static final int DEFAULT_DELAY = 500;

    private final int sessionId;
    private final AbstractSocketConnection connection;
    private final InputStream inputStream;
    private final ReceiveBuffer state;
    private final TimestampBuffer bufferSizer;
    /**
     * Set by shutdown; volatile so a call to interrupt from another thread sees it.
     */
    private volatile boolean closing;
    /**
     * True only after setup in run finishes and until the thread exits; other threads read it
     * through isReady.
     */
    private volatile boolean ready = false;
    /**
     * Not volatile, so a change made from another thread while the loop runs may not be seen by
     * it.
     */
    private long sleepInterval = DEFAULT_DELAY;
    private final Tracker recorder;

    public int getSessionId() {
        return sessionId;
    }

    public String getStateDescription() {
        return state.describeState();
    }


    public Tracker getRecorder() {
        return recorder;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Set the sleep time between buffer content polls in ms.
     */
    public void setSleepInterval(long sleepInterval) {
        this.sleepInterval = sleepInterval;
    }

    /**
     * Creates a new listener object, attached to a specified connection.
     */
    public SocketListenerThread(int sessionId, String diagnosticName,
            AbstractSocketConnection con) throws IOException {
        this(sessionId, diagnosticName, con, false);
    }

    /**
     * Creates a new listener object, attached to a specified connection.
     */
    public SocketListenerThread(int sessionId, String diagnosticName,
            AbstractSocketConnection con, boolean keepPacketData)
            throws IOException {
        super(diagnosticName + "ListenerS" + sessionId);
        this.sessionId = sessionId;
        this.connection = con;
        // The buffer is the connection's own; run appends into it, and its getBufferSize and
        // getSize limit how much is read per pass.
        this.state = con.getSocketBuffer();
        this.inputStream =
                con.getSessionSocket().getSocket().getInputStream();
        this.bufferSizer = keepPacketData
                ? new ListTimestampBuffer() : DEFAULT_BUFFER_SIZER;
        this.recorder = createRecorder(diagnosticName, con,
                String.format("name=%s(%s),usesCcpConMan=%b",
                diagnosticName,
                con.previousListener(),
                con.supportsSsl()));
    }

    /**
     * Overridable hook; the default builds a tracker through the factory, passing compression
     * support and whether the diagnostic name is exactly CCP.
     */
    protected Tracker createRecorder(String name,
            AbstractSocketConnection con,
            String connectionType) {
        return SocketTrackerFactory.create(connectionType,
                con.supportsCompression(),
                "CCP".equals(name));
    }

    public AbstractSocketConnection getConnection() {
        return connection;
    }

    @Override
    public void interrupt() {
        // closing is false unless shutdown already ran, so only an interrupt arriving from outside
        // is logged as unexpected; both paths then close the socket.
        if (!closing) {
            // Only warn about unexpected weirdness if we're in action:
            LOG.warn("Unexpected Interrupted: {}", sessionId);
        }
        shutdown(true);
    }

    public final void shutdown(boolean closeSocket) {
        // The socket is closed first because an interrupt alone does not release a thread blocked
        // in a socket stream read.
        if (closeSocket) {
            try {
                if (connection.getSessionSocket() != null) {
                    connection.getSessionSocket().getSocket().close();
                }
            } catch (IOException ex) {
                LOG.catching(ex);
            }
        }

        // Marks the stop as intended, so a later call to interrupt skips the warning.
        closing = true;
        // Calls Thread.interrupt directly, bypassing this class's override, which would call
        // shutdown again.
        super.interrupt();
    }

    /**
     * Override this method to create a more specialized kind of state object.
     */
    protected ReceiveBuffer createState() {
        // The default returns null, so run skips the join transfer.
        return null;
    }

    @Override
    public void run() {
        try {
            LOG.info("Starting listener thread [sessionID={}]...",
                    sessionId);
            int bufferSize = connection.getInitialBufferSize();
            LOG.info("Initial listener buffer size is {}.", bufferSize);

            if (bufferSize > MAX_BUFFER_SIZE) {
                LOG.info("Capping listener buffer size at {}.",
                        MAX_BUFFER_SIZE);
                bufferSize = MAX_BUFFER_SIZE;
            }
            // A buffer size of 0 means the connection is already closed.
            if (bufferSize == 0) {
                LOG.error("Connection is already closed. "
                        + "Terminating listener thread [sessionID={}]...",
                        sessionId);
                return;
            }
            // Join data is moved into the shared buffer before ready is set, so it precedes
            // anything read from the socket.
            final ReceiveBuffer joinedState = createState();
            if (!isInterrupted() && joinedState != null
                    && joinedState.getSize() > 0) {
                LOG.info("Received transfer-join data: {}",
                        joinedState.getSize());
                if (state != null) {
                    // clearListening is called before every hand-over to the buffer, here and
                    // after each read.
                    connection.clearListening();
                    joinedState.transferTo(state);
                }
            }
            LOG.info("Listener thread [sessionID={}] "
                    + "is ready to process messages.", sessionId);
            ready = true;
            // Allocated once at the capped size and reused, so each read overwrites the previous
            // bytes.
            byte[] recv = new byte[bufferSize];
            int bytesRead;

            while (!isInterrupted()) {
                int currentSBZ;
                // Capacity is read once per outer pass, while free room is recomputed from getSize
                // on every poll.
                currentSBZ = state.getBufferSize();

                bytesRead = 0;
                try {
                    // Poll until the state has room for more data
                    while (true) {
                        state.setPaused(false);
                        // Bytes already waiting are sampled before each read and recorded with a
                        // timestamp.
                        int knownAvailable = inputStream.available();
                        bufferSizer.addTimestamp(knownAvailable);
                        // Reads only when there is room, asking for the smaller of the array
                        // length and the free room; capacity 10000 holding 9000 allows at most
                        // 1000 bytes.
                        if (currentSBZ - state.getSize() > 0) {
                            bytesRead = inputStream.read(recv, 0, Math.min(
                                    recv.length, currentSBZ - state.getSize()));
                            if (recorder != null) {
                                recorder.accept(recv, bytesRead);
                            }
                            bufferSizer.trimTo(bytesRead);
                            try {
                                // The amount still waiting after the read is passed to the buffer;
                                // if that query fails it is treated as zero.
                                state.setMoreAvailable(inputStream.available());
                            } catch (IOException ex) {
                                state.setMoreAvailable(0);
                            }
                            break;
                        }
                        // With no room, the buffer is told how many bytes wait and flagged paused
                        // for the sleep, then polling resumes.
                        state.setMoreAvailable(knownAvailable);
                        state.setPaused(true);
                        Thread.sleep(sleepInterval);
                        state.setPaused(false);
                    }
                    // A negative count means end of stream: the connection is asked to disconnect
                    // and the timestamps are dropped.
                    if (bytesRead < 0) {
                        LOG.info("Socket for connection {} was closed by peer.",
                                connection.previousListener());
                        connection.disconnectOnBrokenSocket(sessionId);
                        bufferSizer.clear();
                        break;
                    }
                } catch (InterruptedIOException | InterruptedException ex) {
                    // Every error path reports a broken-socket disconnect carrying the session id,
                    // endpoint and exception message, then leaves the loop.
                    LOG.catching(ex);
                    connection.reportDisconnect(new DisconnectDetails(sessionId,
                            connection.getEndPoint(),
                            DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
                            "recv: " + ex.getMessage(), ex));
                    break;
                } catch (SSLException ex) {
                    // A certificate failure anywhere in the cause chain is logged by its message
                    // alone; other SSL errors log the full exception.
                    final CertificateException cex
                            = StringUtils.findCause(ex, CertificateException.class);
                    if (cex != null) {
                        LOG.error("SSL certificate verification problem: {}",
                                cex.getMessage());
                    } else {
                        LOG.error("SSL Error reading from socket {}",
                                connection.previousListener());
                        LOG.catching(ex);
                    }
                    connection.reportDisconnect(new DisconnectDetails(sessionId,
                            connection.getEndPoint(),
                            DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
                            "recv: " + ex.getMessage(), ex));
                    break;
                } catch (IOException ex) {
                    // Whether this is logged at info or error level depends on the exception
                    // message.
                    logReadError(ex);
                    connection.reportDisconnect(new DisconnectDetails(sessionId,
                            connection.getEndPoint(),
                            DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
                            "recv: " + ex.getMessage(), ex));
                    break;
                } catch (Exception ex) {
                    LOG.error("Error reading from socket {}",
                            connection.previousListener(), ex);
                    connection.reportDisconnect(new DisconnectDetails(sessionId,
                            connection.getEndPoint(),
                            DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
                            "recv: " + ex.getMessage(), ex));
                    break;
                }
                // Hand the received data over to the state object
                if (state != null) {
                    // Reached only after a read of at least one byte, since a read with a positive
                    // length returns data or end of stream.
                    connection.clearListening();
                    state.append(recv, bytesRead,
                            bufferSizer.getTimestamps());
                }
            }
        } catch (Exception ex) {
            // An InterruptedException, itself or as direct cause, is logged quietly; anything
            // else, including setup failures such as in getInitialBufferSize, is logged as an
            // error.
            boolean interrupted = ex instanceof InterruptedException
                    || ex.getCause() != null
                    && ex.getCause() instanceof InterruptedException;
            if (interrupted) {
                LOG.catching(ex);
            } else {
                LOG.error("Error", ex);
            }
        }
        // Reached after the loop or the outer catch; the early return for a closed connection
        // skips it, but ready was never set there.
        ready = false;
        LOG.info("Listener thread terminating [sessionID={}] [{}]",
                sessionId, state.describeState());
    }

    protected void logReadError(IOException ex) {
        // Messages equal to socket closed, or containing stream closed, both ignoring case, count
        // as a close by another thread; a null message falls through to the error branch.
        if (ex.getLocalizedMessage() != null
                && ex.getLocalizedMessage().
                equalsIgnoreCase("socket closed")
                || (ex.getLocalizedMessage() != null
                && ex.getLocalizedMessage().
                toLowerCase().contains("stream closed"))) {
            // Detailed speaking these are caused by another thread
            // having closed the socket intentionally. Not a relevant error.
            LOG.info("Socket or stream for connection {} was closed "
                    + "by another thread.", connection.previousListener());
        } else {
            // Protected method, so subclasses can replace this logging for unexpected read
            // failures.
            LOG.error("Error reading from socket " + connection.previousListener()
                    + " - " + ex);
        }
    }
}
