/*
 * Background thread that, until interrupted, sleeps for the ping interval and then asks the
 * dispatcher to send a ping, passing that same interval; its name joins the diagnostic name, an S
 * and the session id.
 */
package obtator.jconnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NamedThread;

public class PingThread extends NamedThread {

    private static final Logger LOG =
            LogManager.getLogger(PingThread.class);
    private final Dispatcher owner;
    private final int pingInterval;

    public PingThread(Dispatcher owner, int sessionId,
            int pingInterval, String diagnosticName) {
        super(diagnosticName + "S" + sessionId);
        this.owner = owner;
        this.pingInterval = pingInterval;
    }

    @Override
    public void run() {
        LOG.info("Starting ping thread");
        while (!isInterrupted()) {
            // When sleepMillis reports false the loop ends before another ping is sent.
            if (!sleepMillis((long) pingInterval)) {
                break;
            }
            owner.sendPing(pingInterval);
        }
        LOG.info("Terminating ping thread");
    }
}
