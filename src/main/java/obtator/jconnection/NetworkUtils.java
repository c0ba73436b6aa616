/*
 * Static end-point checks for login server parameters: whether a host can be resolved and reached,
 * the list of attempts for one site, and whether two parameters name the same host and port.
 */
package obtator.jconnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Checks on end points of the login server.
 */
public final class NetworkUtils {
    /**
     * Milliseconds allowed for the reachability probe.
     */
    private static final int REACH_TIMEOUT = 3_000;

    private NetworkUtils() {
    }

    /**
     * True when the host cannot be resolved or this machine has no route to it.
     */
    public static boolean isUnreachable(ConnectionParams params) {
        if (params == null || !params.hasHost()) {
            return true;
        }
        try {
            InetAddress address = InetAddress.getByName(params.getHost());
            // A loopback address is never reported as unreachable, even when the probe gets no
            // answer.
            return !address.isReachable(REACH_TIMEOUT) && !address.isLoopbackAddress();
        } catch (UnknownHostException e) {
            // A name that cannot be resolved counts as unreachable.
            return true;
        } catch (IOException e) {
            // A probe that fails with an I/O error does not count as proof of unreachability.
            return false;
        }
    }

    /**
     * The list of count end points to try for a site: the first one, then its further attempts;
     * on the SSL port when ssl is set.
     */
    public static List<ConnectionParams> expandHbList(ConnectionParams first, int count, boolean ssl) {
        // Every entry is derived from first; count 0 gives an empty list.
        List<ConnectionParams> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            result.add(ssl ? first.asSslPort() : first.copy());
        }
        return result;
    }

    public static boolean isSameEndpoint(ConnectionParams a, ConnectionParams b) {
        if (a == null || b == null) {
            // Two nulls count as the same end point; a single null never matches.
            return a == b;
        }
        return Objects.equals(a.getHost(), b.getHost()) && a.getPort() == b.getPort();
    }
}
