/*
 * Resource provider that reads language bundles through a class loader fixed when the provider is
 * built, using LanguageControl, and serves them from a LanguageBundleCache.
 */
package obtator.ji18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads the language bundles through the thread's context class loader, so a locales jar put in
 * that loader is seen, and caches them.
 */
public class DefaultResourceProvider implements ResourceProvider {

    private final BundleCache cache;

    public DefaultResourceProvider() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Falls back to this class's own loader when the thread has no context loader.
        if (loader == null) {
            loader = DefaultResourceProvider.class.getClassLoader();
        }
        // The cache is built once per provider, so the loader chosen here stays in use.
        cache = new LanguageBundleCache(loader, new LanguageControl());
    }

    @Override
    public ResourceBundle getBundle(Locale locale) {
        return cache.getBundle(locale);
    }
}
