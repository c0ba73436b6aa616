/*
 * Stand-in for the login server the launcher connects to (host=/rmtport=): a plain TCP listener on
 * login.port and a TLS listener on login.port + 1 with a self-signed certificate made at start (a
 * TLS handshake on the plain port is served as well). Each connection is served by a LoginSession.
 * The users and their passwords come from the file named by login.users. Not part of the product.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

class LoginServer {
    final StandInServer owner;
    final Properties users = new Properties();
    final SecureRandom random = new SecureRandom();
    /** The session token K of each user's last SRP log-in, for the token log-in (772). */
    final Map<String, BigInteger> tokens = new ConcurrentHashMap<>();
    SSLContext tlsContext;
    private ServerSocket plain;
    private ServerSocket tls;

    LoginServer(StandInServer owner) {
        this.owner = owner;
    }

    void start(int port) throws IOException {
        File usersFile = owner.fileSetting("login.users", "users.properties");
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        plain = new ServerSocket(port, 50, local);
        accept(plain, false);
        try {
            tlsContext = SelfSignedTls.create("login server").serverContext;
            tls = tlsContext.getServerSocketFactory().createServerSocket(plain.getLocalPort() + 1, 50, local);
            accept(tls, true);
        } catch (Exception e) {
            StandInServer.log("login TLS listener not started: " + e);
        }
        StandInServer.log("login server on 127.0.0.1:" + getPort() + " (TLS on " + (getPort() + 1) + "), "
                + users.size() + " user(s) from " + usersFile);
    }

    int getPort() {
        return plain.getLocalPort();
    }

    void stop() {
        for (ServerSocket socket : new ServerSocket[] {plain, tls}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                StandInServer.log("login listener close: " + e);
            }
        }
    }

    private void accept(ServerSocket server, boolean secure) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(new LoginSession(this, socket, secure), "login-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        StandInServer.log("login accept: " + e);
                    }
                }
            }
        }, secure ? "login-tls" : "login-plain");
        thread.setDaemon(true);
        thread.start();
    }

    /** The value of a login.* setting; dflt when it is missing or empty. */
    String setting(String key, String dflt) {
        String value = owner.config.getProperty(key, "").trim();
        return value.isEmpty() ? dflt : value;
    }
}
