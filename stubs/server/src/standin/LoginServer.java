/*
 * Stand-in for the login server the launcher connects to (host=/rmtport=): a plain TCP listener on
 * login.port and a TLS listener on login.port + 1 with a self-signed certificate made at start (a
 * TLS handshake on the plain port is served as well). Each connection is served by a LoginSession. The users and their passwords come from the file
 * named by login.users. Not part of the product.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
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
            tlsContext = createTlsContext();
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

    /**
     * A new RSA key and self-signed certificate for 127.0.0.1, made by the JDK's keytool into a
     * keystore in a temp folder that is deleted again.
     */
    private SSLContext createTlsContext() throws Exception {
        Path dir = Files.createTempDirectory("standin-tls");
        File store = dir.resolve("login.p12").toFile();
        char[] password = UUID.randomUUID().toString().toCharArray();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1, OU=Stand-in login server",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, random);
            return context;
        } finally {
            store.delete();
            dir.toFile().delete();
        }
    }

    String setting(String key, String dflt) {
        return owner.config.getProperty(key, dflt).trim();
    }
}
