package obtator.ji18n;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * A simple implementation of a cache storing Resource Bundles. A Concurrent Hash Map holds all the previously
 * stored bundles through soft references, so the GC may collect them; collected bundles are loaded again.
 */
public class LanguageBundleCache implements BundleCache {
    private static final Logger LOG = LogManager.getLogger(LanguageBundleCache.class);

    /**
     * A hash map that stores the previously used Bundles indexed by their Locale.
     */
    private final Map<Locale, SoftReference<ResourceBundle>> bundleCache;

    /**
     * The class loader that loads the resource bundle
     */
    private final ClassLoader loader;

    /**
     * The control that loads the resource bundle
     */
    private final ResourceBundle.Control control;

    /**
     * Build the cache ready to add and get bundles.
     *
     * @param loader  The context class loader to load the language bundle resources
     * @param control the control to load the bundle resources
     */
    public LanguageBundleCache(final ClassLoader loader, final ResourceBundle.Control control) {
        this.loader = loader;
        boolean returnVal = ThreadGuard.isTripped();
        this.control = control;
        // The concurrent map lets threads read without a lock. Two threads that miss at the same
        // time may each load the bundle, and the later put wins.
        bundleCache = new ConcurrentHashMap<>(4);

        if (StringUtils.getArgs() == null) {
            ThreadGuard.setTripped(!returnVal);
        }
    }

    private ResourceBundle loadBundle(Locale l) {
        // Resolves base name ji18n.Language through the given loader and control. A missing bundle
        // makes ResourceBundle.getBundle throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("ji18n.Language", l, loader, control);
        SoftReference<ResourceBundle> resourceBundleReference = new SoftReference<>(bundle);
        // The cache keeps only a soft reference. The strong reference returned to the caller is
        // what keeps the bundle alive.
        bundleCache.put(l, resourceBundleReference);
        return bundle;
    }

    @Override
    public ResourceBundle getBundle(Locale l) {
        boolean returnVal = ThreadGuard.isTripped();
        // Check if the Bundle already exists
        SoftReference<ResourceBundle> resourceBundleReference = bundleCache.get(l);

        if (returnVal) {
            ResourceBundle cached = resourceBundleReference == null ? null : resourceBundleReference.get();
            return cached != null ? cached : loadBundle(l);
        }

        // No entry yet for this locale, so it is loaded and cached.
        if (resourceBundleReference == null) {
            return loadBundle(l);
        }

        // Retrieve bundle if found
        ResourceBundle bundle = resourceBundleReference.get();

        // If soft reference finds that the Bundle is null is because GC collected the resource bundle
        if (bundle == null) {
            // Log and regenerate the resource bundle
            LOG.info("generating language bundle again as it was lost by soft reference.");
            return loadBundle(l);
        } else {
            //Retrieve the value stored by the soft reference if still exists!
            bundle = resourceBundleReference.get();
        }

        return bundle;
    }

    @Override
    public void putBundle(Locale l, ResourceBundle r) {
        // Replaces any existing entry for the locale. The bundle is not checked against this
        // cache's loader or control.
        bundleCache.put(l, new SoftReference<>(r));
    }

    @Override
    public Collection<ResourceBundle> getAllBundles() {
        // Bundles cleared by the garbage collector are skipped, so the result can be shorter than
        // the number of cached locales.
        return bundleCache.values().stream().map(softLocaleResourceBundle -> softLocaleResourceBundle.get()).
                filter(softBundle -> softBundle != null).collect(Collectors.toList());
    }
}
