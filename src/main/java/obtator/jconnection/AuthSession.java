/*
 * Holds one login's connection and the flags that the launcher and the main program read from
 * different threads. attach, called from this package once a connection exists, stores it and
 * copies its SSL flag. The connection queries read the field once into a local, so a concurrent
 * attach cannot swap it between the null check and the call. setReady and waitForReady meet on
 * this object's monitor: a waiter wakes on notifyAll and checks the flag again. cancel,
 * disconnectAllFarms and disconnect act on the attached connection and do nothing before attach.
 */
package obtator.jconnection;

import java.awt.Window;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginSession;
import obtator.jsetting.LogonSettings;
import obtator.jutils.BrowserOpener;

/**
 * The logged-in session that the launcher hands to the main program: it holds the connection the
 * login opened and the state the program and the launcher share.
 */
public class AuthSession {
    private static final Logger LOG = LogManager.getLogger(AuthSession.class);

    private final ConnectionState connectionState = new ConnectionState();
    private volatile ApiConnection connection;
    private volatile boolean active;
    private volatile boolean ready;
    private volatile boolean enabled;
    private volatile boolean requiresSsl;
    private volatile Window window;

    AuthSession() {
    }

    /**
     * The connection must not be null, because its end point is read at once. The SSL flag is
     * copied here, so requiresSsl reports the end point as it was at attach time.
     */
    synchronized void attach(ApiConnection connection) {
        this.connection = connection;
        this.active = true;
        this.requiresSsl = connection.getEndPoint().isSsl();
    }

    public ApiConnection getConnection() {
        return connection;
    }

    /** The login settings of the session. */
    public LoginSession getSettings() {
        return LogonSettings.getSettings();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /** The connection's end point. */
    public ConnectionParams getConnectionInfo() {
        // Null before attach.
        ApiConnection current = connection;
        return current == null ? null : current.getEndPoint();
    }

    public boolean requiresSsl() {
        return requiresSsl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isConnected() {
        ApiConnection current = connection;
        return current != null && current.isLoggedIn();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * notifyAll wakes every thread blocked in waitForReady. Setting false also wakes them, and
     * they go back to waiting while time remains.
     */
    public synchronized void setReady(boolean ready) {
        this.ready = ready;
        notifyAll();
    }

    /**
     * Waits up to millis for the session to become ready; true if it is.
     */
    public synchronized boolean waitForReady(int millis) {
        // The deadline is fixed once, so a wake-up while ready is still false only shortens the
        // wait. For example, with millis 5000 and a wake-up after 1200 ms, left becomes about
        // 3800. A millis of 0 or less skips the loop and returns the current flag.
        long end = System.currentTimeMillis() + millis;
        long left = millis;
        while (!ready && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and returns whatever ready holds at
                // that moment.
                Thread.currentThread().interrupt();
                break;
            }
            left = end - System.currentTimeMillis();
        }
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Window getWindow() {
        return window;
    }

    /** Stops a login in progress on the session's connection. */
    public void cancel() {
        ApiConnection current = connection;
        // Only a connection that is still logging in is cancelled, using its own connection id.
        // Once it is logged in, this does nothing.
        if (current != null && !current.isLoggedIn()) {
            current.cancelLogin(current.getConnectionId(), "Session cancelled");
        }
    }

    /** A competing session took over: the connection of this one is closed. */
    public void disconnectAllFarms() {
        ApiConnection current = connection;
        // Only a live socket is closed, with the session id of the current socket and the reason
        // DISCONNECT_BY_DESIGN.
        if (current != null && current.isSocketActive()) {
            current.disconnect(current.getSessionId(), DisconnectReason.DISCONNECT_BY_DESIGN);
        }
    }

    /**
     * Ends the session; the socket is closed on a thread of its own unless wait is set.
     */
    public void disconnect(boolean wait) {
        ApiConnection current = connection;
        // Returns silently unless the socket connection is a Connection, because ShutdownTask
        // takes one.
        if (current == null || !(current.getSocketConnection() instanceof Connection)) {
            return;
        }
        ShutdownTask task = new ShutdownTask((Connection) current.getSocketConnection(), "SessionShutdown");
        task.start();
        if (wait) {
            // Waits at most 10 s for the shutdown thread. After that it returns while the thread
            // may still be running.
            task.joinMillis(10_000);
        }
    }

    public void handleDisconnect(DisconnectDetails details) {
        LOG.info("Session disconnected: {}", details);
        // Only clears active. The connection stays attached, so isConnected still asks the
        // connection.
        active = false;
    }

    /** Opens a URL for the session's user. */
    public void sendUrl(String url) {
        LOG.info("Open URL {}", url);
        try {
            // A failure to open the browser is logged as a warning and not passed to the caller.
            BrowserOpener.open(url, true);
        } catch (IOException e) {
            LOG.warn("Cannot open {}: {}", url, e.getMessage());
        }
    }
}
