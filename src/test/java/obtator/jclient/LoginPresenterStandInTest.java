package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jauthentication.AuthErrorCode;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.IconProvider;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginSession2;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ApiConnection;
import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionManager;
import obtator.jutils.SecurePassword;
import obtator.trader.common.url.UrlRegistry;
import standin.StandInServer;

/**
 * Log-ins through LoginPresenter.connect against the stand-in login server started in-process:
 * SRP password log-in, wrong password, legacy MD5 challenge log-in.
 */
class LoginPresenterStandInTest {
    private static final String USER = "tester";
    private static final String PASSWORD = "stand-in-pass1";

    @TempDir
    File dir;
    private StandInServer server;
    private int port;
    private final AtomicReference<AuthErrorCode> refusal = new AtomicReference<>();

    @AfterEach
    void stopServer() throws InterruptedException {
        logOut();
        // the next test's server does not know this session token
        AuthenticationHandler.clearSessionTokens();
        if (server != null) {
            server.stop();
        }
    }

    /** Ends the session as the program ends it, so the next log-in starts logged out. */
    private static void logOut() throws InterruptedException {
        AuthSession session = ConnectionManager.getSession();
        if (session != null) {
            session.disconnect(true);
            waitFor(() -> !session.isConnected());
        }
    }

    @Test
    void passwordLogInReachesFixStart() throws Exception {
        ApiConnection connection = logIn("1", PASSWORD);
        assertTrue(waitFor(connection::isLoggedIn), "logged in after SRP, finish and FIX start");
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        ApiConnection connection = logIn("1", "not-the-password");
        assertTrue(waitFor(() -> refusal.get() != null), "the refusal reaches the presenter");
        assertTrue(waitFor(() -> !connection.isActive()), "the connection is closed after the refusal");
        assertFalse(connection.isLoggedIn());
    }

    @Test
    void legacyChallengeLogIn() throws Exception {
        ApiConnection connection = logIn("0", PASSWORD);
        assertTrue(waitFor(connection::isLoggedIn), "logged in after the MD5 challenge and FIX start");
    }

    private ApiConnection logIn(String protocol, String password) throws Exception {
        int port = freePort();
        Files.writeString(new File(dir, "users.properties").toPath(), USER + "=" + PASSWORD + "\n");
        Properties config = new Properties();
        config.setProperty("http.port", "0");
        config.setProperty("http.root", dir.getPath());
        config.setProperty("login.port", String.valueOf(port));
        config.setProperty("login.protocol", protocol);
        server = new StandInServer(config, dir);
        server.start();
        this.port = port;
        // the welcome screen's ad request goes to this machine, not to the built-in ad host
        UrlRegistry.getInstance().setSetting("region_dam", "127.0.0.1:" + freePort());
        return connect(password);
    }

    private ApiConnection connect(String password) throws Exception {
        File settings = new File(dir, "settings");
        settings.mkdirs();
        LoginParams params = LoginSession2.parseArgs(
                new String[] {settings.getPath(), "host=127.0.0.1", "rmtport=" + port});
        UserCredentials user = new UserCredentials(USER, SecurePassword.of(password.toCharArray()));
        // as LoginWindow's log-in action does before it connects
        params.getSettings().setLoginCredentials(user);
        AtomicReference<ApiConnection> connection = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            LoginWindow window = new LoginWindow(params.getSettings(), user);
            LoginPresenter presenter = new LoginPresenter(window, user) {
                @Override
                public void onAuthRequest(AuthErrorCode request, Integer code, IconProvider info) {
                    refusal.set(request);
                    super.onAuthRequest(request, code, info);
                }
            };
            connection.set(presenter.connect(user));
        });
        return connection.get();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
