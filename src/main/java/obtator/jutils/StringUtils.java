/*
 * Static helpers used across the program: string tests and transforms that accept null, a small %s
 * formatter, OS detection from system properties read once at class load, and execution on the
 * event thread or in the background. It also covers window placement, queries on the application
 * context obtained from LogonSettings, and static String[] holders with several getter and setter
 * aliases. The only state kept is those holders, the cached OS properties and the two executors.
 * APP_TITLE is computed when the class loads, so LauncherProperties must be usable by then.
 */
package obtator.jutils;

import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import obtator.jclient.context.IApplicationContext;
import obtator.jsetting.LogonSettings;

/**
 * Static helpers for text, platform checks, the event thread and the application state.
 * Not final: ProgramUtils extends it.
 */
public class StringUtils {
    private static final Logger LOG = LogManager.getLogger(StringUtils.class);

    public static final String EMPTY = "";
    /** A single space: a message that shows nothing but still takes a line. */
    public static final String BLANK = " ";
    public static final String DEFAULT_TEXT = EMPTY;
    /**
     * EMPTY is a compile-time constant, so nullToEmpty can already rely on it during static
     * initialisation.
     */
    public static final String APP_TITLE = nullToEmpty(LauncherProperties.getProductName());
    /** OS version, e.g. "13.0.1". */
    public static final String version = System.getProperty("os.version", EMPTY);

    /**
     * Lower-casing with Locale.ROOT keeps the startsWith tests below independent of the default
     * locale.
     */
    private static final String OS_NAME = System.getProperty("os.name", EMPTY).toLowerCase(Locale.ROOT);
    private static final String OS_ARCH = System.getProperty("os.arch", EMPTY).toLowerCase(Locale.ROOT);

    /**
     * Threads are created on demand and reused while idle. As daemons they do not keep the JVM
     * alive, so queued async work can be cut off when the program exits.
     */
    public static final Executor ASYNC_EXECUTOR = Executors.newCachedThreadPool(r -> {
        NamedThread t = new NamedThread(r, "Async");
        t.setDaemon(true);
        return t;
    });
    /**
     * Posts each task to the Swing event queue, for code that takes an Executor.
     */
    public static final Executor UI_EXECUTOR = SwingUtilities::invokeLater;

    private static final String[] NO_STRINGS = new String[0];
    // Shared string holders; they start non-null and are only ever set to new arrays.
    private static String[] args = NO_STRINGS;
    private static String[] flags = NO_STRINGS;
    private static String[] guard = NO_STRINGS;
    private static String[] marker = NO_STRINGS;
    private static String[] state = NO_STRINGS;
    private static String[] values = NO_STRINGS;
    private static String[] tokens = NO_STRINGS;
    private static String[] strings = NO_STRINGS;

    protected StringUtils() {
    }

    // ---- null / blank tests

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(Object o) {
        // Collections and maps are tested by size, and any other object by its toString. So null,
        // and a StringBuilder with no content, both count as empty.
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o == null || o.toString().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim removes only characters up to U+0020, so a string made of non-breaking spaces is
        // not blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /** Integer.MAX_VALUE marks an unset number. */
    public static boolean isUndefined(int value) {
        return value == Integer.MAX_VALUE;
    }

    public static boolean isSpecified(int value) {
        return !isUndefined(value);
    }

    public static boolean isValidRatio(double ratio) {
        // Both ends are excluded, so 0.0, 1.0 and NaN all fail.
        return ratio > 0.0 && ratio < 1.0;
    }

    public static boolean isValidUrl(String url) {
        if (isBlank(url)) {
            return false;
        }
        try {
            // toURL needs an absolute URI with a known scheme. "file.txt" fails there, and every
            // exception is read as false.
            new URI(url).toURL();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNumeric(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            // Uses Double syntax after trimming, so " 12 ", "1e3", "NaN" and "Infinity" all count
            // as numeric.
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isAnyEmpty(String[] array) {
        if (array == null) {
            // A null array counts as having an empty element. An empty array has none, so it gives
            // false.
            return true;
        }
        for (String s : array) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    // ---- transforms

    public static String nullToEmpty(String s) {
        return s == null ? EMPTY : s;
    }

    public static String trimmed(String s) {
        return nullToEmpty(s).trim();
    }

    /** Trimmed and lower case, so that user names compare alike. */
    public static String normalize(String s) {
        return trimmed(s).toLowerCase(Locale.ROOT);
    }

    public static String normalizePath(String path) {
        // Removes "." segments and "x/.." pairs without touching the disk, so "a/./b/../c" becomes
        // "a/c". null and "" are returned as given.
        return isEmpty(path) ? path : new File(path).toPath().normalize().toString();
    }

    /** Control characters are dropped. */
    public static String sanitize(String s) {
        // \p{Cntrl} matches U+0000 to U+001F and U+007F, so tabs and newlines are removed as well.
        return nullToEmpty(s).replaceAll("\\p{Cntrl}", EMPTY);
    }

    /** Plain text for a label: markup tags are dropped. */
    public static String toDisplayText(String s) {
        // Each run from "<" to the next ">" is removed. A "<" that is never closed stays.
        return trimmed(s).replaceAll("<[^>]*>", EMPTY);
    }

    public static String toHtml(String text) {
        String s = nullToEmpty(text);
        // The prefix test ignores case, so "<HTML>…" is left as it is and never wrapped twice.
        return s.regionMatches(true, 0, "<html>", 0, 6) ? s : "<html>" + s + "</html>";
    }

    public static String pad(String s, char c, int width) {
        StringBuilder sb = new StringBuilder(nullToEmpty(s));
        // Never truncates: a string already at or over width comes back unchanged.
        while (sb.length() < width) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** Each "%s" in the template takes the next argument. */
    public static String format(String template, String... arguments) {
        if (template == null || arguments == null) {
            return template;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        // Stops when either the arguments or the placeholders run out. Extra arguments are dropped
        // and extra %s stay as literal text, so format("%s of %s", "3") gives "3 of %s".
        for (String argument : arguments) {
            int at = template.indexOf("%s", from);
            if (at < 0) {
                break;
            }
            sb.append(template, from, at).append(argument);
            from = at + 2;
        }
        return sb.append(template.substring(from)).toString();
    }

    public static String formatMessage(String template, String prefix, String argument) {
        // Fills only the first %s of the template. The prefix is not scanned.
        return nullToEmpty(prefix) + format(template, argument);
    }

    public static String asString(Object o) {
        return o == null ? EMPTY : o.toString();
    }

    public static String formatStackTrace(StackTraceElement[] trace) {
        StringBuilder sb = new StringBuilder();
        if (trace != null) {
            for (StackTraceElement element : trace) {
                sb.append("\tat ").append(element).append('\n');
            }
        }
        return sb.toString();
    }

    public static String describeLoader(Class<?> cls) {
        return String.valueOf(cls.getClassLoader());
    }

    public static String toLocale(String language) {
        // Turns a tag such as "en-US" into "en_US". Blank input falls back to the JVM's default
        // locale.
        return isBlank(language) ? Locale.getDefault().toString() : language.trim().replace('-', '_');
    }

    public static String getFilePath(String dir, String name) {
        return isEmpty(dir) ? name : new File(dir, name).getPath();
    }

    public static byte[] decodeBytes(String text) {
        throw new UnsupportedOperationException("not available");
    }

    // ---- equality

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    public static <T> T findCause(Throwable e, Class<T> type) {
        // The walk starts at e itself, so e is returned when it already matches. A null e, or no
        // match anywhere in the chain, gives null.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return null;
    }

    public static URL findResource(Class<?> cls, String name) {
        // A relative name resolves against the class's package, and a name with a leading "/"
        // against the root of the class path.
        return cls.getResource(name);
    }

    // ---- platform

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.contains("linux");
    }

    public static boolean isUnix() {
        // Anything that is neither Windows nor macOS counts, Linux included.
        return !isWindows() && !isMac();
    }

    /** An x86 JVM on Apple silicon runs translated, which sysctl reports. */
    public static boolean isAppleSiliconHardware() {
        if (!isMac()) {
            return false;
        }
        // A native arm JVM reports its architecture directly, so no process has to be started.
        if (OS_ARCH.contains("aarch") || OS_ARCH.contains("arm")) {
            return true;
        }
        try {
            // Reading the output blocks until sysctl closes it. Error text is merged into the same
            // stream, so an unknown key never reads as "1".
            Process p = new ProcessBuilder("sysctl", "-n", "sysctl.proc_translated").redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            return "1".equals(out);
        } catch (IOException e) {
            LOG.debug("sysctl not available", e);
            return false;
        }
    }

    /** Chromium start-up failures are known on old macOS versions only. */
    public static boolean isEnabled() {
        return isMac();
    }

    public static boolean isUiScaleSupported() {
        return !isMac();
    }

    public static boolean useHardwareRendering() {
        return isWindows() || isMac();
    }

    public static boolean useNativeWindowDecorations() {
        return isMac();
    }

    /** Translucent colours are kept wherever the screen supports them. */
    public static boolean requiresOpaqueColors() {
        return false;
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    // ---- event thread, threads and windows

    public static void invokeLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void runOnSwingThread(Runnable r) {
        // On the event thread the task runs before this method returns; on any other thread it is
        // only queued.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            invokeLater(r);
        }
    }

    public static void invokeAndWait(Runnable r) {
        // SwingUtilities.invokeAndWait throws an Error when called from the event thread, so the
        // task runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // The task's exception is logged but not rethrown, so the caller returns normally
            // either way.
            LOG.error("Task failed on the event thread", e.getCause());
        }
    }

    /** The returned task runs the given one on the event thread. */
    public static Runnable wrap(Runnable r) {
        // Each run of the returned task queues the given task again, and that task runs later
        // rather than during run.
        return () -> invokeLater(r);
    }

    public static void runAsync(Runnable r) {
        ASYNC_EXECUTOR.execute(r);
    }

    public static void runSafely(Runnable r) {
        if (r == null) {
            return;
        }
        try {
            r.run();
        } catch (RuntimeException e) {
            // Only a RuntimeException is caught; an Error still propagates.
            LOG.error("Task failed", e);
        }
    }

    /** Before a modal dialog shows, any open menu is closed. */
    public static void prepare() {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /** Centres on the owner when it is showing, else on the screen. */
    public static void centerWindow(Window w) {
        Window owner = w.getOwner();
        w.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
    }

    public static void centerOnScreen(Window w) {
        w.setLocationRelativeTo(null);
    }

    // ---- application state

    public static IApplicationContext getApplicationContext() {
        return LogonSettings.getSettings();
    }

    public static boolean isOffline() {
        return getApplicationContext().isOffline();
    }

    public static boolean isTestMode() {
        return getApplicationContext().isTestMode();
    }

    public static boolean isLocalSettingsOnly() {
        return getApplicationContext().isLocal();
    }

    public static boolean isDebugMode() {
        return LOG.isDebugEnabled();
    }

    /** The launcher is a release build. */
    public static boolean isDevMode() {
        return false;
    }

    /** The launcher runs as a client, never inside the server. */
    public static boolean isServerMode() {
        return false;
    }

    /** Whether the server bridge implementation is on the class path. */
    public static boolean isServerAvailable() {
        // Looks the class up as a resource, so it is not loaded. The path is relative to the root
        // of this class's loader.
        return StringUtils.class.getClassLoader().getResource("server/ServerBridgeImpl.class") != null;
    }

    /** Components are not named for UI recording. */
    public static boolean isNamingEnabled() {
        return false;
    }

    public static boolean useShortThrottleWindows() {
        // Follows isDevMode, so it is false.
        return isDevMode();
    }

    /** A fatal error is logged and the program keeps running. */
    public static boolean exitOnFatal() {
        return false;
    }

    // ---- shared string holders (never null)

    public static String[] getArgs() { return args; }
    /**
     * Each setter stores the caller's array itself, not a copy, so later changes to its elements
     * show through every getter of that holder.
     */
    public static void setArgs(String[] a) { args = a; }
    public static String[] getFlags() { return flags; }
    public static void setFlags(String[] a) { flags = a; }
    public static String[] getGuard() { return guard; }
    public static void setGuard(String[] a) { guard = a; }
    public static String[] getMarker() { return marker; }
    /**
     * An alias of getMarker; both return the same array.
     */
    public static String[] getMarkers() { return marker; }
    public static void setMarker(String[] a) { marker = a; }
    public static String[] getState() { return state; }
    /**
     * Reads the same holder as getState.
     */
    public static String[] getSharedState() { return state; }
    public static void setState(String[] a) { state = a; }
    /**
     * Reads the values holder, which setValues and checkArray write.
     */
    public static String[] getCachedValue() { return values; }
    public static void setValues(String[] a) { values = a; }
    public static String[] getToken() { return tokens; }
    public static void setTokens(String[] a) { tokens = a; }
    /**
     * getLocale through getInstance all return the single strings holder, which storeStrings,
     * init, clearAll, sanitize(String[]) and join write.
     */
    public static String[] getLocale() { return strings; }
    public static String[] getEnvironment() { return strings; }
    public static String[] getMainInstance() { return strings; }
    public static String[] getMainWindow() { return strings; }
    public static String[] getOverrideHost() { return strings; }
    public static String[] getInstance() { return strings; }
    public static void storeStrings(String[] a) { strings = a; }
    public static void init(String[] a) { strings = a; }
    /**
     * handleArgs, processArgs and checkArgs each replace the args holder, just as setArgs does.
     * Nothing is parsed.
     */
    public static void handleArgs(String[] a) { args = a; }
    public static void processArgs(String[] a) { args = a; }
    /**
     * Writes the flags holder.
     */
    public static void checkAll(String[] a) { flags = a; }
    public static void checkArgs(String[] a) { args = a; }
    public static void checkArray(String[] a) { values = a; }
    public static void clearAll(String[] a) { strings = a; }
    /**
     * An overload of sanitize(String): with an array argument only this one is chosen, and it just
     * stores the array.
     */
    public static void sanitize(String[] a) { strings = a; }
    public static void join(String[] a) { strings = a; }
}
