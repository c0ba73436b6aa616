package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import obtator.ji18n.LocaleUtils;

/**
 * Holds one resource bundle per language key and answers lookups with a caller-supplied fallback
 * text, so a missing bundle or key never leaves the UI blank.
 */
public class Translations {
	
	private static Map<String,ResourceBundle> bundles = new HashMap<>();
	
	
	/**
	 * Add a locale's resource bundle to the map of translations
	 */
	static void registerBundle(Locale locale, ResourceBundle bundle) {
		// Bundles are keyed by language key, so a second registration that maps to the same key
		// replaces the first.
		bundles.put(LocaleUtils.getLanguageKey(locale), bundle);
	}
	
	
	/**
	 * Return the translation of the input key according to the given locale. If the key is not found,
	 * or if there is any other issue -- the input key is returned.
	 * @param locale the locale corresponding to the language to be used
	 * @param s the key to be translated
	 * @return the translation of the input key for the requested locale.
	 */
	public static String translate(Locale locale,  String s) {
		
		// The key doubles as the fallback, so an untranslated key comes back unchanged.
		// resolveLocaleName relies on this.
		return lookup(locale, s, s);
	}


	 /**
	  * Translate according to the currently active locale.
	  */
	 public static String translate(String s) {
		 
		 return translate(s, s);
	 }

	 
    /**
     * Return the translation of the input key according to the locale
     * currently configured on this machine. If the key is not found or if there
     * is any other issue, return the default text provided.
     */
    public static String translate(String s, String deflt) {
    	
		// The locale is read on every call, so a change to the current locale applies to the next
		// lookup without re-registering anything.
		return lookup(LocaleUtils.getCurrentLocale(), s, deflt);
    }

    
	/**
	 * Return the translation of the input key according to the given locale. If the key is not found,
	 * or if there is any other issue -- the designated default text is returned.
	 * @param locale the locale corresponding to the language to be used
	 * @param s the key to be translated
	 * @param deflt the default string to use in case of error.
	 * @return the translation of the input key for the requested locale.
	 */
	public static String lookup(Locale locale, String s, String deflt) {

		try {
			ResourceBundle bundle = bundles.get(LocaleUtils.getLanguageKey(locale));
			
			// With no bundle for the requested language, fall back to the default locale's bundle
			// before giving up.
			if (bundle == null) {
				bundle = bundles.get(LocaleUtils.getLanguageKey(LocaleUtils.DEFAULT_LOCALE));
			}

			if (bundle == null) {
				return deflt;
			}
			
			// A key absent from the bundle throws MissingResourceException, which is turned into
			// the default below.
			return bundle.getString(s);
			
		} catch (MissingResourceException es) {
			
			return deflt;
		}
	}
    
    
	/**
	 * If there is a translation available for the country corresponding to the given
	 * locale then return that translation.
	 * Otherwise return the translation of the locale's language.
	 */
	public static String resolveLocaleName(Locale locale) {
		// For example, French in Canada gives "fr_CA". Its own translation is preferred over plain
		// "fr".
		String displayText =  locale.getLanguage() + "_" + locale.getCountry();
		
		// if we don't have a translation for this country, go more general i.e. <language> without <country>
		if (displayText.equals(translate(displayText))) {
			displayText = translate(locale.getLanguage());
		} else {
			displayText = translate(displayText);
		}
		return displayText;
	}
	
	
    /**
     * Return the translated descriptor of the locale associated with the supported locale
     */
    public static String translateLocale(SupportedLocale sl){
    	String localeName = sl.getName();
		// The locale's name is translated into that same locale, so each language is labelled in
		// its own language. The raw name is the fallback.
		return translate(LocaleUtils.parseLocale(localeName), localeName);
    }

}
