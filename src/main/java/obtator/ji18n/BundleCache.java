/*
 * Store of language bundles by locale, which can also list every bundle it holds.
 */
package obtator.ji18n;

import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds the language bundles by locale.
 */
public interface BundleCache {

    ResourceBundle getBundle(Locale l);

    void putBundle(Locale l, ResourceBundle r);

    Collection<ResourceBundle> getAllBundles();
}
