/*
 * Each constant names one registry key, whose value it opens or reports through the inherited
 * KeyedUrlOpener methods. The static side runs all URL work on one daemon thread, in the order it
 * was submitted. refresh re-reads the Jts.ini settings, send probes a server and hands the outcome
 * to the Swing thread, and tasks that wait for the server's misc URLs stay queued until
 * setMiscUrls arrives. setMiscUrls and addCallback share the callbacks list under its lock, so
 * each waiting task runs exactly once. available holds the last probe result until reload clears
 * it.
 */
package obtator.trader.common.url;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.trader.common.KeyedUrlOpener;

/**
 * The URLs the launcher opens, each under a key of the {@link UrlRegistry}, and the thread that
 * handles URL work: the misc URLs the server sends, reachability checks and scheduled tasks.
 * Tasks given here never run on the caller's thread.
 */
public class UrlConfig extends KeyedUrlOpener {
    private static final Logger logger = LogManager.getLogger(UrlConfig.class);

    /**
     * Shared constants, each tied to one registry key. The constructor is protected, so further
     * keys come from subclasses or from this list.
     */
    public static final UrlConfig DEFAULT = new UrlConfig("default");
    public static final UrlConfig DEFAULT_HOST = new UrlConfig("default_host");
    public static final UrlConfig SSO = new UrlConfig("sso");
    public static final UrlConfig SSO_SERVER = new UrlConfig("sso_server");
    public static final UrlConfig CHANGE_PASSWORD = new UrlConfig("change_password");
    public static final UrlConfig PASSWORD_RESET = new UrlConfig("password_reset");
    public static final UrlConfig ACCOUNT_STATUS = new UrlConfig("account_status");
    public static final UrlConfig ACCOUNT_SELECTION = new UrlConfig("account_selection");
    public static final UrlConfig CONTACT_SUPPORT = new UrlConfig("contact_support");
    public static final UrlConfig CREATE_PAPER_ACCOUNT = new UrlConfig("create_paper_account");
    public static final UrlConfig CHALLENGE_HELP = new UrlConfig("challenge_help");
    public static final UrlConfig SECURITY_CODE_HELP = new UrlConfig("security_code_help");
    public static final UrlConfig SMS_AUTH_HELP = new UrlConfig("sms_auth_help");
    public static final UrlConfig SMS_AUTHENTICATION = new UrlConfig("sms_authentication");
    public static final UrlConfig SMS_SUPPORT = new UrlConfig("sms_support");
    public static final UrlConfig PASSKEY_HELP = new UrlConfig("passkey_help");

    /** The address the log-in page itself points to. */
    public static final UrlConfig current = DEFAULT;

    /**
     * Keys read by the static getters below. Their values come either from Jts.ini through refresh
     * or from the server through setMiscUrls.
     */
    static final String GSTAT_KEY = "gstat";
    static final String REMOTE_SETTINGS_KEY = "remote_settings";
    static final String CLIENT_TOKEN_ENABLED_KEY = "client_token_enabled";
    static final String CLIENT_TOKEN_ALLOWED_KEY = "client_token_allowed";

    /**
     * A single thread means tasks never overlap and run in the order given. As a daemon thread,
     * queued work does not keep the JVM running at exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UrlConfig");
        t.setDaemon(true);
        return t;
    });

    /**
     * Tasks waiting for the misc URLs; the list is only touched while holding its own lock.
     */
    private static final List<Runnable> callbacks = new ArrayList<>();
    /**
     * These are volatile so that isMiscUrlsReceived and checkAvailable read the latest value from
     * any thread without a lock.
     */
    private static volatile boolean miscUrlsReceived;
    private static volatile boolean available;

    protected UrlConfig(final String key) {
        super(key, null);
    }

    public void open(final Component owner) {
        open();
    }

    public boolean isConfigured() {
        return isLoaded();
    }

    public boolean isAvailable() {
        return isUrlPresent();
    }

    /** True while the registry's URL handling is switched on ({@link UrlRegistry#enabled}) and this URL is known. */
    public boolean isEnabled() {
        return UrlRegistry.enabled && isLoaded();
    }

    /** The registry value, which need not be a web address (a host name, for example). */
    public String getValue() {
        return getUrl();
    }

    // ---- URL thread

    /** Runs the task on the URL thread once the tasks queued before it are done. */
    public static void schedule(final Runnable task) {
        // Catching RuntimeException logs a failing task with this class's logger. Errors are not
        // caught here.
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("URL task failed", e);
            }
        });
    }

    /**
     * Same as schedule, like runInBackground. All of them go to the one URL thread, so a long task
     * delays everything queued after it.
     */
    public static void runAsync(final Runnable task) {
        schedule(task);
    }

    public static void runInBackground(final Runnable task) {
        schedule(task);
    }

    /** Reads the URL settings of jts.ini into the registry again. */
    public static void refresh() {
        final UrlRegistry registry = UrlRegistry.getInstance();
        // Each key is overwritten with its current Jts.ini value. Keys that have left Jts.ini are
        // not removed from the registry.
        for (final Map.Entry<String, String> e : new DefaultUrlSettings(registry).entrySet()) {
            registry.setSetting(e.getKey(), e.getValue());
        }
    }

    /** Refreshes on the URL thread, then runs the task there (a null task is skipped). */
    public static void refresh(final Runnable task) {
        // The refresh and the task run in one job. The task therefore sees the re-read settings,
        // and no other URL task runs between the two.
        schedule(() -> {
            refresh();
            if (task != null) {
                task.run();
            }
        });
    }

    /** Forgets the result of the last reachability check. */
    public static void reload() {
        available = false;
    }

    /** The result of the last reachability check. */
    public static boolean checkAvailable() {
        return available;
    }

    /**
     * Checks on the URL thread whether the request's server answers, then runs the callback on the
     * Swing thread, or the failure task there when the check failed and one is given.
     */
    public static void send(final Runnable callback, final UrlRequest request, final Runnable onFailure) {
        schedule(() -> {
            // available is written before the next task goes to Swing, so a callback that reads
            // checkAvailable sees this probe. If onFailure is null, a failed probe still runs
            // callback, and that callback must check checkAvailable itself.
            available = request.probe();
            final Runnable next = (!available && onFailure != null) ? onFailure : callback;
            if (next != null) {
                SwingUtilities.invokeLater(next);
            }
        });
    }

    // ---- misc URLs

    /** Stores the misc URLs the server sent and runs the callbacks waiting for them. */
    public static void setMiscUrls(final Map<String, String> urls) {
        final UrlRegistry registry = UrlRegistry.getInstance();
        // The settings are stored before the flag is set, so any task released by the flag reads
        // the new values.
        for (final Map.Entry<String, String> e : urls.entrySet()) {
            registry.setSetting(e.getKey(), e.getValue());
        }
        final List<Runnable> waiting;
        // The flag and the drained list change under the same lock that addCallback checks, so
        // each task is either queued here or scheduled there, never both and never neither. A
        // second call finds the list empty.
        synchronized (callbacks) {
            miscUrlsReceived = true;
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        logger.info("misc URLs received: {}", urls.keySet());
        // Released tasks run outside the lock, on the URL thread, in the order they were added.
        waiting.forEach(UrlConfig::schedule);
    }

    public static boolean isMiscUrlsReceived() {
        return miscUrlsReceived;
    }

    /** Runs the task once the misc URLs are in; at once (on the URL thread) if they are. */
    public static void addCallback(final Runnable task) {
        synchronized (callbacks) {
            if (!miscUrlsReceived) {
                callbacks.add(task);
                return;
            }
        }
        schedule(task);
    }

    public static void register(final Runnable task) {
        addCallback(task);
    }

    public static String getGstatUrl() {
        return UrlRegistry.getInstance().getSetting(GSTAT_KEY);
    }

    public static boolean isRemoteSettingsEnabled() {
        return isSet(REMOTE_SETTINGS_KEY);
    }

    public static boolean isClientTokenEnabled() {
        return isSet(CLIENT_TOKEN_ENABLED_KEY);
    }

    public static boolean isClientTokenAllowed() {
        return isSet(CLIENT_TOKEN_ALLOWED_KEY);
    }

    private static boolean isSet(final String key) {
        final String value = UrlRegistry.getInstance().getSetting(key);
        // For example, "1", "true" and "TRUE" count as set; "0", "yes" and a null value do not.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
