/*
 * Static lookup of UI texts. A provider is created lazily through the server bridge and can be
 * rebuilt with load. Lookup resolves the locale, fetches the bundle, replaces brand names and,
 * when the key is missing or no bundle loads, logs a warning and returns the key. The many named
 * getters all go through get, and has checks for a key without warning.
 */
package obtator.ji18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeFactory;

/**
 * Texts of the language bundle ji18n.Language for the current locale, with the brand names filled
 * in. A key the bundle does not hold gives the key itself.
 */
public class Messages {
    private static final Logger LOG = LogManager.getLogger(Messages.class);

    /**
     * Volatile, so a provider rebuilt by load on one thread is seen by every other thread.
     */
    private static volatile ResourceProvider provider;

    private Messages() {
    }

    /**
     * (Re)creates the bundle provider, so bundles are read again through the current class loader
     * and locale.
     */
    public static void load() {
        provider = ServerBridgeFactory.getBridge().createResourceBundle(
                Thread.currentThread().getContextClassLoader(), new LanguageControl());
    }

    /** A null locale means the current one. */
    private static ResourceBundle bundle(Locale locale) {
        if (provider == null) {
            // Lazy, so the first lookup also creates the provider.
            load();
        }
        if (locale == null) {
            locale = LocaleUtils.getCurrentLocale(false);
        }
        try {
            return provider.getBundle(locale);
        } catch (MissingResourceException e) {
            LOG.error("language bundle not found for {}", locale);
            return null;
        }
    }

    private static String lookup(String key, Locale locale) {
        ResourceBundle bundle = bundle(locale);
        if (key == null || bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        // Brand names are replaced on every lookup, after the raw text is read.
        return BrandReplacer.INSTANCE.replaceNames(bundle.getString(key));
    }

    public static String get(String key, Locale locale) {
        String text = lookup(key, locale);
        if (text == null) {
            LOG.warn("missing message key [{}]", key);
            // For example, a missing key Step9 is returned as the text Step9.
            return key;
        }
        return text;
    }

    public static String get(String key) {
        return get(key, LocaleUtils.getCurrentLocale(false));
    }

    /** The text with %s placeholders filled with the given arguments. */
    public static String get(String key, Object... args) {
        // Formatting is applied to whatever get returns, so a missing key is itself used as the
        // format string.
        return String.format(get(key), args);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static String getMessage(String key) {
        return get(key);
    }

    public static String translate(String key) {
        return get(key);
    }

    public static String of(String key) {
        return get(key);
    }

    public static String format(String key, String... args) {
        // The cast passes the strings as separate format arguments rather than as one array
        // argument.
        return get(key, (Object[]) args);
    }

    public static boolean has(String key) {
        // Unlike get, a missing key here logs no warning.
        return lookup(key, LocaleUtils.getCurrentLocale(false)) != null;
    }

    public static boolean hasKey(String key) {
        return has(key);
    }
}
