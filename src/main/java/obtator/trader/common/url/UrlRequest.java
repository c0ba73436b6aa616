/*
 * Built with a log-in connection and an SSL flag, and probed by UrlConfig.send on the URL thread.
 * The outcome is a plain true or false, and the reason for a failure is only logged.
 */
package obtator.trader.common.url;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.UrlLoginConnection;

/**
 * A reachability check of a log-in server: a plain TCP connect to its host and port.
 */
public class UrlRequest {
    private static final Logger logger = LogManager.getLogger(UrlRequest.class);
    private static final int TIMEOUT_MS = 5000;

    private final UrlLoginConnection connection;
    private final boolean ssl;

    public UrlRequest(final UrlLoginConnection connection, final boolean ssl) {
        this.connection = connection;
        this.ssl = ssl;
    }

    /** The SSL port is one above the plain one. */
    boolean probe() {
        final String host = connection.getHost();
        // For example, a plain port of 4000 is probed as 4001 when ssl is set. The sum must still
        // be a valid port number, or InetSocketAddress throws IllegalArgumentException.
        final int port = connection.getPort() + (ssl ? 1 : 0);
        try (Socket socket = new Socket()) {
            // This blocks for up to TIMEOUT_MS (5 s) on a silent host. The socket closes at once,
            // so only the TCP handshake is tested: no SSL and no log-in.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            logger.info("{}:{} not reachable: {}", host, port, e.getMessage());
            return false;
        }
    }
}
