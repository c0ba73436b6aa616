/*
 * Starts the real launcher against a local StandInServer that serves one jar. It then checks the
 * installed jar folder, the login window's fields, and the dialog that an empty password produces.
 * start builds a temporary tree: the served main.jar with its SHA-256 hex digest, an outdated
 * installed main_1000.dat and a settings folder. It passes their locations as system properties
 * before calling Launcher.main. The window and the server are shared static state, so both tests
 * use the one launched window.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.ji18n.Messages;
import obtator.jclient.LoginWindow;
import standin.StandInServer;

/**
 * The start (J1, J2, J3): Launcher.main syncs the jars with the download stand-in and shows the
 * login window; Log In with an empty password gives the missing-credentials message.
 */
class LauncherStartTest {

    @TempDir
    static Path dir;

    static StandInServer server;
    static LoginWindow window;
    static byte[] jar = "main program v2".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void start() throws Exception {
        Path jars = Files.createDirectories(dir.resolve("www/jars"));
        Files.write(jars.resolve("main.jar"), jar);
        // The hex SHA-256 is written next to the jar and also passed as mainJarDigest, so both
        // places give the same value.
        String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar));
        Files.writeString(jars.resolve("main.jar.sha256"), digest);
        Path installed = Files.createDirectories(dir.resolve("install/jars"));
        // A stale installed copy with an older number, which the first test expects to be gone.
        Files.write(installed.resolve("main_1000.dat"), new byte[] {1});
        Path settings = Files.createDirectories(dir.resolve("settings"));

        int port;
        // The free port found here is used both by the server and in internalJarsUrl.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("http.port", String.valueOf(port));
        config.setProperty("http.root", dir.resolve("www").toString());
        server = new StandInServer(config, dir.toFile());
        server.start();

        System.setProperty("installDir", dir.resolve("install").toString());
        System.setProperty("jtsConfigDir", settings.toString());
        System.setProperty("internalJars", "main.jar");
        System.setProperty("internalJarsUrl", "http://127.0.0.1:" + port + "/jars");
        System.setProperty("mainJarName", "main.jar");
        System.setProperty("mainJarDigest", digest);

        Launcher.main(new String[] {settings.toString()});
        // Polls Frame.getFrames for about 30 s at most, until a showing LoginWindow appears.
        window = waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof LoginWindow && frame.isShowing()) {
                    return (LoginWindow) frame;
                }
            }
            return null;
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // Hidden, not disposed: closing the login window ends the program.
        SwingUtilities.invokeAndWait(() -> window.setVisible(false));
        server.stop();
    }

    @Test
    void startSyncsJarsAndShowsLoginFields() throws Exception {
        File[] files = dir.resolve("install/jars").toFile().listFiles();
        // Exactly one file must be left: main_1000.dat removed and a new main_<digits>.dat holding
        // the served bytes.
        assertEquals(1, files.length, "old version deleted, new one in place");
        // Any number except 1000 is accepted, so the test does not depend on how the new number is
        // chosen.
        assertTrue(files[0].getName().matches("main_\\d+\\.dat"), files[0].getName());
        assertFalse(files[0].getName().equals("main_1000.dat"));
        assertArrayEquals(jar, Files.readAllBytes(files[0].toPath()));
        assertTrue(window.getUserField().isShowing());
        assertTrue(window.getPasswordField().isShowing());
        assertTrue(window.getLoginButton().isShowing());
    }

    @Test
    void emptyPasswordGivesMissingCredentialsMessage() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            window.getUserField().setText("alice");
            window.getPasswordField().setText("");
        });
        // invokeLater, not invokeAndWait: if the click opens a modal dialog, the Swing call does
        // not return until the dialog closes, and invokeAndWait would hang.
        SwingUtilities.invokeLater(() -> window.getLoginButton().doClick());
        // Takes the first showing JDialog of any kind.
        JDialog dialog = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        String expected = Messages.get("Missing_credentials");
        AtomicReference<Boolean> found = new AtomicReference<>(false);
        SwingUtilities.invokeAndWait(() -> found.set(hasLabel(dialog, expected)));
        // The dialog is disposed before the assert, so a failed check does not leave it open.
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertTrue(found.get(), "dialog shows: " + expected);
    }

    /**
     * Depth-first search of the whole tree for a JLabel with exactly this text. Extra spaces or
     * HTML in the label make it miss.
     */
    static boolean hasLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return true;
            }
            if (child instanceof Container && hasLabel((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs probe on the Swing thread up to 300 times, sleeping 100 ms after each null. That is
     * about 30 s at most before it fails with "timed out".
     */
    static <T> T waitFor(Supplier<T> probe) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        for (int i = 0; i < 300 && result.get() == null; i++) {
            SwingUtilities.invokeAndWait(() -> result.set(probe.get()));
            if (result.get() == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(result.get(), "timed out");
        return result.get();
    }
}
