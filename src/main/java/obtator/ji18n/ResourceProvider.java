/*
 * Single-method source of the language bundle for a locale.
 */
package obtator.ji18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Supplies the language bundle for a locale.
 */
public interface ResourceProvider {

    ResourceBundle getBundle(Locale locale);
}
