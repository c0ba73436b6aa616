/*
 * A daemon thread for each session. It waits on the socket buffer's lock until the buffer's seen
 * counter moves past the last value handed on, then calls dispatchMessage with the buffer outside
 * the lock. It ends when interrupted, when awaitData returns false, or at once when there is no
 * buffer. Dispatch errors are logged and the loop goes on.
 */
package obtator.jconnection;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NamedThread;

/**
 * Hands the data the listener thread puts in the socket buffer to the connection, one wake-up at
 * a time, until interrupted.
 */
public class MessageDispatcher extends NamedThread {
    private static final Logger LOG = LogManager.getLogger(MessageDispatcher.class);

    private final AbstractSocketConnection connection;
    private final int sessionId;

    public MessageDispatcher(AbstractSocketConnection connection, int sessionId, String diagnosticName) {
        super(diagnosticName + "DispatcherS" + sessionId);
        this.connection = connection;
        this.sessionId = sessionId;
        setDaemon(true);
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public void run() {
        LOG.info("Starting dispatcher thread [sessionID={}]", sessionId);
        ReceiveBuffer buffer = connection.getSocketBuffer();
        // Starts at -1, so unless the counter reads -1, data already in the buffer is dispatched
        // on the first pass without waiting.
        long seen = -1;
        while (!isInterrupted() && buffer != null) {
            synchronized (buffer) {
                // wait until bytes arrive that were not handed on yet
                if (buffer.getSeen() == seen && !buffer.awaitData()) {
                    break;
                }
                // Recorded under the lock. Bytes that arrive during a dispatch change the counter,
                // so the next pass dispatches again instead of waiting.
                seen = buffer.getSeen();
            }
            try {
                // Called outside the lock, so the buffer can keep filling while the data is
                // processed.
                connection.dispatchMessage(sessionId, buffer);
            } catch (IOException e) {
                // Logged, and the loop continues, so one failed dispatch does not stop the thread.
                LOG.error("Error dispatching data of session {}", sessionId, e);
            } catch (RuntimeException e) {
                LOG.error("Error dispatching data of session {}", sessionId, e);
            }
        }
        LOG.info("Dispatcher thread terminating [sessionID={}]", sessionId);
    }
}
