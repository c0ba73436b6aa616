package obtator.jconnection;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionSocket {

    /**
     * hasFlag(FLAG_NONE) is false on either path.
     */
    public static final int FLAG_NONE = 0;

    private final Socket socket;
    private final int sessionId;

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public int getSessionId() {

        return this.sessionId;
    }

    public Socket getSocket() {

        return this.socket;
    }

    public SessionSocket(Socket socket) {
        // Ids come from one counter shared by all instances, so the first socket gets 1; the
        // counter wraps after Integer.MAX_VALUE.
        this.sessionId = idCounter.getAndIncrement();
        this.socket = socket;
    }

    /**
     * Returns whether the lowest bit of the provided flags is set.
     *
     * @param flags may have 0 or more bits set
     * @return whether the lowest bit of the flags parameter is set
     */
    public static boolean hasFlag(int flags) {

        return (flags & 1) != 0;
    }

    @Override
    public String toString() {

        return "SessionSocket:" + sessionId;
    }
}
