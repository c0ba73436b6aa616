package obtator.jconnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

import obtator.jclient.LoginWindow;
import obtator.jclient.login.LaunchSupport;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginSession2;
import obtator.jtscomponents.plaf.LookAndFeelDecorator;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.TwsLookAndFeel;
import standin.StandInServer;

/**
 * Test rig: a stand-in login server on free local ports, and the program's login window pointed at
 * it, driven as a user would (fields, buttons, dialogs).
 */
public final class LoginRig implements AutoCloseable {
    public static final String USER = "tester";
    public static final String PASSWORD = "stand-in-pass1";

    public final Properties config = new Properties();
    private final StandInServer server;
    private final int port;
    private LoginWindow window;

    private LoginRig(String... settings) throws IOException {
        File dir = Files.createTempDirectory("login-rig").toFile();
        try (Writer users = new FileWriter(new File(dir, "users.properties"))) {
            users.write(USER + "=" + PASSWORD + "\n");
        }
        port = freePortPair();
        config.setProperty("http.port", String.valueOf(freePortPair()));
        config.setProperty("http.root", dir.getPath());
        config.setProperty("login.port", String.valueOf(port));
        config.setProperty("login.users", "users.properties");
        for (String setting : settings) {
            int eq = setting.indexOf('=');
            config.setProperty(setting.substring(0, eq), setting.substring(eq + 1));
        }
        server = new StandInServer(config, dir);
        server.start();
        // the welcome screen's ad requests go to the stand-in, not to the built-in host
        obtator.trader.common.url.UrlRegistry.getInstance().setSetting("region_dam", "127.0.0.1:" + config.getProperty("http.port"));
    }

    /** Starts the stand-in with the given login.* settings (key=value). */
    public static LoginRig start(String... settings) throws IOException {
        return new LoginRig(settings);
    }

    public int getPort() {
        return port;
    }

    /** Opens the login window (plain connection unless ssl) and logs in with the given password. */
    public void logIn(String password, boolean ssl) throws Exception {
        logIn(password, ssl, null);
    }

    /** The same, choosing Paper or Live in the window first (null: as the window starts). */
    public void logIn(String password, boolean ssl, Boolean paper) throws Exception {
        File settings = Files.createTempDirectory("login-rig-settings").toFile();
        String[] args = {settings.getPath(), "host=127.0.0.1", "rmtport=" + port};
        SwingUtilities.invokeAndWait(() -> {
            LoginParams params = LoginSession2.parseArgs(args);
            try { // the look and feel the start installs: the dialogs read their icons from it
                MetalLookAndFeel.setCurrentTheme(ThemeManager.createMetalTheme(ThemeManager.currentName()));
                UIManager.setLookAndFeel(TwsLookAndFeel.class.getName());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            window = new LoginWindow(params.getSettings(), LaunchSupport.getLogonUser(params.getConfig(), params.getProperties()));
            window.setDecorator(new LookAndFeelDecorator());
            window.start();
            window.getUserField().setText(USER);
            window.getPasswordField().setText(password);
            window.getSslCheckBox().setSelected(ssl);
        });
        if (paper != null) {
            click(window, paper ? "Paper" : "Live");
        }
        click(window, "Log In");
    }

    /** Waits until the login completed: FIX started and the session handed on. */
    public static boolean awaitLoggedIn(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            AuthSession session = ConnectionManager.getSession();
            if (session != null && session.isConnected()) {
                return true;
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Waits for a showing window that has the text on a label, button or text component. */
    public static Window awaitWindow(String text, int millis) throws Exception {
        return awaitWindow(w -> find(w, c -> text.equals(textOf(c)) || textOf(c).contains(text)) != null, millis);
    }

    public static Window awaitWindow(Predicate<Window> match, int millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AtomicReference<Window> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && match.test(w)) {
                        found.set(w);
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Presses the button with the text (exact, else containing it). */
    public static void click(Container root, String text) throws Exception {
        SwingUtilities.invokeLater(() -> {
            Component button = find(root, c -> c instanceof AbstractButton && text.equals(textOf(c)));
            if (button == null) {
                button = find(root, c -> c instanceof AbstractButton && textOf(c).contains(text));
            }
            if (button == null) {
                throw new IllegalStateException("no button " + text + " in " + root);
            }
            ((AbstractButton) button).doClick();
        });
    }

    /** Clicks with the mouse at the start of the link (an HTML pane) showing the text. */
    public static void clickLink(Container root, String text) throws Exception {
        Thread.sleep(500); // the window settles where it is placed
        // the events go to the link itself (later: a modal dialog it opens must not hold this thread)
        SwingUtilities.invokeLater(() -> {
            Component link = find(root, c -> c instanceof JTextComponent && c.isShowing() && plainText((JTextComponent) c).contains(text));
            for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
                    java.awt.event.MouseEvent.MOUSE_CLICKED}) {
                link.dispatchEvent(new java.awt.event.MouseEvent(link, id, System.currentTimeMillis(),
                        java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 8, link.getHeight() / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
            }
        });
    }

    private static String plainText(JTextComponent c) {
        try {
            return c.getDocument().getText(0, c.getDocument().getLength());
        } catch (javax.swing.text.BadLocationException e) {
            return "";
        }
    }

    /** Types the text into the first editable text field of the window that is not a password field. */
    public static void type(Container root, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component field = find(root, c -> c instanceof JTextComponent && ((JTextComponent) c).isEditable()
                    && c.isShowing() && !(c instanceof JPasswordField && root instanceof LoginWindow));
            ((JTextComponent) field).setText(text);
        });
    }

    public static Component find(Component c, Predicate<Component> match) {
        if (match.test(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String textOf(Component c) {
        String text = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText()
                : c instanceof JTextComponent ? plainText((JTextComponent) c) : null;
        return text == null ? "" : text;
    }

    /** An even free port whose odd neighbour (the SSL port) is free too. */
    private static int freePortPair() throws IOException {
        for (int i = 0; i < 50; i++) {
            int p;
            try (ServerSocket s = new ServerSocket(0)) {
                p = s.getLocalPort() & ~1;
            }
            try (ServerSocket s = new ServerSocket(p); ServerSocket t = new ServerSocket(p + 1)) {
                return p;
            } catch (IOException e) {
                // taken: try another
            }
        }
        throw new IOException("no free port pair");
    }

    /** Ends the logged-in session. */
    public static void logOut() throws InterruptedException {
        AuthSession session = ConnectionManager.getSession();
        if (session != null) {
            session.disconnect(true);
            for (int i = 0; i < 100 && session.isConnected(); i++) {
                Thread.sleep(100);
            }
        }
    }

    /** Ends the session and hides the program's windows (closing the login window would exit). */
    @Override
    public void close() throws Exception {
        logOut();
        obtator.jauthentication.AuthenticationHandler.clearSessionTokens();
        if (ConnectionManager.getSession() == null) {
            // closing the message of a failed first log-in ends the program while no session was made
            AuthSessionFactory.getInstance().setReady(true);
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.setVisible(false);
            }
        });
        server.stop();
    }
}
