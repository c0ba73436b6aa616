package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import obtator.download.JarDownloader;
import obtator.ji18n.Messages;
import obtator.jauthentication.PasswordNoticeFrame;
import obtator.jclient.login.LaunchSupport;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginSession2;
import obtator.jconnection.LoginRig;
import obtator.jconnection.PaperAccountDialog;
import obtator.jtscomponents.plaf.LookAndFeelDecorator;
import standin.StandInServer;

/**
 * Log-ins the server refuses or cannot take: the lockout and expired-password notices and the
 * paper-account prompt give the form back when closed; a server not yet listening is retried
 * after the calculated delays; a jar download that failed is told when the log-in hands over to
 * the main program.
 */
class LoginFailureTest {

    @Test
    void lockoutNoticeHidesTheFormUntilClosed() throws Exception {
        try (LoginRig rig = LoginRig.start("login.errorCode=4", "login.errorText=locked")) {
            Set<Window> earlier = loginWindows();
            rig.logIn(LoginRig.PASSWORD, false);
            Window notice = awaitNotice("Password_lockout");
            Window form = newLoginWindow(earlier);
            assertFalse(form.isShowing(), "the login window is dismissed behind the lockout notice");
            LoginRig.click(notice, "Close");
            assertTrue(awaitFormBack(form), "the form comes back for another log-in");
        }
    }

    @Test
    void expiredPasswordNoticeGivesTheFormBack() throws Exception {
        try (LoginRig rig = LoginRig.start("login.errorCode=5", "login.errorText=expired")) {
            Set<Window> earlier = loginWindows();
            rig.logIn(LoginRig.PASSWORD, false);
            Window notice = awaitNotice("Password_expired");
            Window form = newLoginWindow(earlier);
            LoginRig.click(notice, "Close");
            assertTrue(awaitFormBack(form), "the form comes back for another log-in");
            assertFalse(LoginRig.awaitLoggedIn(500));
        }
    }

    @Test
    void noPaperMappingShowsThePaperAccountPrompt() throws Exception {
        try (LoginRig rig = LoginRig.start("login.errorCode=15", "login.errorText=no paper account")) {
            Set<Window> earlier = loginWindows();
            rig.logIn(LoginRig.PASSWORD, false);
            Window prompt = LoginRig.awaitWindow(w -> w instanceof PaperAccountDialog, 20_000);
            assertNotNull(prompt, "the paper-account prompt instead of a plain message");
            Window form = newLoginWindow(earlier);
            LoginRig.click(prompt, "OK");
            assertTrue(awaitFormBack(form), "the form comes back for another log-in");
        }
    }

    @Test
    void serverNotListeningIsRetriedAfterTheCalculatedDelay() throws Exception {
        File dir = Files.createTempDirectory("login-failure").toFile();
        try (Writer users = new FileWriter(new File(dir, "users.properties"))) {
            users.write(LoginRig.USER + "=" + LoginRig.PASSWORD + "\n");
        }
        int port = freePort();
        File settings = new File(dir, "settings");
        settings.mkdirs();
        String[] args = {settings.getPath(), "host=127.0.0.1", "rmtport=" + port};
        StandInServer server = null;
        try {
            SwingUtilities.invokeAndWait(() -> {
                LoginParams params = LoginSession2.parseArgs(args);
                LoginWindow window = new LoginWindow(params.getSettings(),
                        LaunchSupport.getLogonUser(params.getConfig(), params.getProperties()));
                window.setDecorator(new LookAndFeelDecorator());
                window.start();
                window.getUserField().setText(LoginRig.USER);
                window.getPasswordField().setText(LoginRig.PASSWORD);
                ((AbstractButton) LoginRig.find(window, c -> c instanceof AbstractButton
                        && "Log In".equals(((AbstractButton) c).getText()))).doClick();
            });
            long clicked = System.currentTimeMillis();
            // the first attempt and its immediate retry are refused; the next waits its delay
            // (connect offset + 5 s base + up to 10 s)
            Thread.sleep(2_000);
            assertFalse(LoginRig.awaitLoggedIn(0));

            Properties config = new Properties();
            config.setProperty("http.port", String.valueOf(freePort()));
            config.setProperty("http.root", dir.getPath());
            config.setProperty("login.port", String.valueOf(port));
            config.setProperty("login.users", "users.properties");
            server = new StandInServer(config, dir);
            server.start();
            assertTrue(LoginRig.awaitLoggedIn(25_000), "a later attempt reaches the server");
            long waited = System.currentTimeMillis() - clicked;
            assertTrue(waited >= 6_000, "the third attempt waited its delay, not " + waited + " ms");
        } finally {
            LoginRig.logOut();
            obtator.jauthentication.AuthenticationHandler.clearSessionTokens();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.setVisible(false);
                }
            });
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    void failedJarDownloadIsToldWhenTheLogInHandsOver() throws Exception {
        try (LoginRig rig = LoginRig.start()) {
            Path jars = Files.createDirectories(Path.of(rig.config.getProperty("http.root"), "jars"));
            String url = "http://127.0.0.1:" + rig.config.getProperty("http.port") + "/jars";
            byte[] jar = "changed on the way".getBytes(StandardCharsets.UTF_8);
            Files.write(jars.resolve("main.jar"), jar);
            try {
                syncMainJar(jars, url, "00".repeat(32));
                assertTrue(JarDownloader.getJarRegistry().hasFailed(), "the served jar fails its digest");
                rig.logIn(LoginRig.PASSWORD, false);
                // a restarted program asks (set once the window started: it would restore another test's session)
                System.setProperty("restart", "1");
                Window prompt = LoginRig.awaitWindow(Messages.get("Obtator_download_error"), 20_000);
                assertNotNull(prompt, "download error prompt");
                LoginRig.click(prompt, "OK");
                for (int i = 0; i < 50 && !JarDownloader.getJarRegistry().getEntries().isEmpty(); i++) {
                    Thread.sleep(100);
                }
                assertTrue(JarDownloader.getJarRegistry().getEntries().isEmpty(), "failed downloads cleared");
            } finally {
                System.clearProperty("restart");
                // later log-ins in this run find a download that went well
                syncMainJar(jars, url, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar)));
            }
        }
    }

    /** Syncs main.jar from the stand-in, expecting (and serving as its .sha256) the given digest. */
    private static void syncMainJar(Path jars, String url, String digest) throws IOException {
        Files.writeString(jars.resolve("main.jar.sha256"), digest);
        System.setProperty("installDir", jars.resolveSibling("install").toString());
        System.setProperty("internalJars", "main.jar");
        System.setProperty("internalJarsUrl", url);
        System.setProperty("mainJarName", "main.jar");
        System.setProperty("mainJarDigest", digest);
        JarDownloader.download();
    }

    private static Window awaitNotice(String key) throws Exception {
        String text = Messages.get(key);
        Window notice = LoginRig.awaitWindow(w -> w instanceof PasswordNoticeFrame
                && LoginRig.find(w, c -> c instanceof JTextComponent
                        && plain((JTextComponent) c).contains(text)) != null, 20_000);
        assertNotNull(notice, "notice " + key);
        return notice;
    }

    private static String plain(JTextComponent c) {
        try {
            return c.getDocument().getText(0, c.getDocument().getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    private static Window newLoginWindow(Set<Window> earlier) throws Exception {
        Set<Window> windows = loginWindows();
        windows.removeAll(earlier);
        assertTrue(windows.size() == 1, "one new login window");
        return windows.iterator().next();
    }

    private static Set<Window> loginWindows() throws Exception {
        Set<Window> windows = new HashSet<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof LoginWindow) {
                    windows.add(w);
                }
            }
        });
        return windows;
    }

    /** The login window shows again with its user, password and log-in inputs enabled. */
    private static boolean awaitFormBack(Window form) throws Exception {
        return LoginRig.awaitWindow(w -> w == form && ((LoginWindow) w).getPasswordField().isEnabled()
                && ((LoginWindow) w).getUserField().isEnabled()
                && LoginRig.find(w, c -> c instanceof AbstractButton && c.isEnabled()
                        && "Log In".equals(((AbstractButton) c).getText())) != null, 10_000) != null;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
