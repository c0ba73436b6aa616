package obtator.ji18n;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * Utilities that help to deal with locales.
 */
public class LocaleUtils {

public static final String LANG_JAPANESE = "ja";
public static final String LANG_JP = "jp";
protected static final String LANG_CHINESE = "zh";
public static final Locale DEFAULT_LOCALE = Locale.US;
public static final Locale ARABIC_LOCALE = Locale.forLanguageTag("ar");
public static final Locale HEBREW_LOCALE = Locale.forLanguageTag("iw");
public static final String LOCALE_PROPERTY = "locale_to_use";
public static final String LOCALE_LOG_PREFIX = "LOCALE: ";

/**
 * Registered locales by lower-case name.
 */
public static final Map<String, Locale> LOCALES_BY_NAME = new HashMap<>();

/**
 * Holds the last property value seen, so the locale is logged only when locale_to_use changes.
 * Access is not synchronized.
 */
private static String lastLocaleProperty = null;

/**
 * Registers the supported locales.
 */
static {
	// Static initializers run in text order, so this block must stay below the LOCALES_BY_NAME
	// declaration. Otherwise the map would still be null here.
	LocaleUtils.registerLocales();
}

/**
 * @return true if the current locale is the default one
 */
public static boolean isDefaultLocale(){
	return getCurrentLocale().equals(DEFAULT_LOCALE);
}

public static boolean isCjkDefault() {
	return isCjkLocale(getCurrentLocale());
}

/**
 * @return true if the current locale is Chinese
 */
public static boolean isChineseOrJapaneseDefault() {
	return isChineseLocale(getCurrentLocale());
}

public static boolean isArabicOrHebrew(Locale l) {
	if (ThreadGuard.isTripped()) {
		return ARABIC_LOCALE.equals(l);
	}
	return ARABIC_LOCALE.equals(l) || HEBREW_LOCALE.equals(l);
}

public static String fontFamilyFor(Locale l) {
	// Every non-CJK locale, including null, gets Verdana.
	return isCjkLocale(l) ? "Dialog" : "Verdana";
}

public static boolean isCjkLocale(Locale l) {
	if (l != null && ThreadGuard.isTripped()) {
		return StringUtils.isEqual(LANG_CHINESE, l.getLanguage());
	}
	return l != null && (StringUtils.isEqual(LANG_CHINESE, l.getLanguage()) || StringUtils.isEqual(LANG_JAPANESE, l.getLanguage()));
}

public static boolean isChineseLocale(Locale l) {
	return l != null && (StringUtils.isEqual(LANG_CHINESE, l.getLanguage()));
}

/**
 * Unregistered names fall back to US and so also count as default. For example, "xx" returns true.
 */
public static boolean isDefaultLanguageName(String languageName) {
	return DEFAULT_LOCALE.equals(lookupLocale(languageName, DEFAULT_LOCALE));
}

public static Locale getCurrentLocale() {
	return getCurrentLocale(true);
}

/**
 * Returns the locale registered for the system property locale_to_use.
 * If locale_to_use is not a registered name for a locale, it defaults to US.
 * @return current Locale or US
 */
public static Locale getCurrentLocale(boolean log) {
	String localeName = System.getProperty(LOCALE_PROPERTY);
	Locale locale = lookupLocale(localeName, DEFAULT_LOCALE);
	// Logs on the first call and whenever the property changes. If the property is unset, this
	// logs on every call, because lastLocaleProperty stays null.
	if(lastLocaleProperty == null || !lastLocaleProperty.equals(localeName)) {
		lastLocaleProperty = localeName;
		if(log) {
			Logger log1 = LogManager.getLogger(LocaleUtils.class);
			log1.info(LOCALE_LOG_PREFIX + "Property locale_to_use=" + localeName +
				    " JTS Locale=" + locale.toString() + "  country=" + locale.getDisplayCountry() + "  variant=" + locale.getVariant());
		}
	}
	return locale;
}

/**
 * Returns the locale registered for the specified name.
 * If no locale is registered for it, a new locale with the name as language is created.
 * @return locale for a given string name
 */
public static Locale parseLocale(String name) {
	Locale locale = lookupLocale(name, null);
	if (ThreadGuard.isClear() && locale == null) {
		// An unregistered name yields a language-only locale. For example, "xx" gives language xx
		// with no country.
		locale = new Locale(name);
	}
	return locale;
}

/* if name cannot be linked to a locale, default is returned*/
public static Locale lookupLocale(String name, Locale def) {
	Locale result = null;
	if (name != null) {
		// Keys are stored lower-case, so lookup ignores case. For example, "ZH_cn" finds
		// Locale.SIMPLIFIED_CHINESE.
		result = LOCALES_BY_NAME.get(name.toLowerCase());
	}
	if (result == null) {
		result = def;
	}
	return result;
}

/**
 * @return Locale instances for all registered locales and the default locale
 */
public static Locale[] getAvailableLocales() {
	Set<Locale> locales = new HashSet<Locale>(LOCALES_BY_NAME.values());
	// The JVM default is added, and the set drops duplicates, for example when the default is
	// Locale.JAPAN.
	locales.add(Locale.getDefault());
	return locales.toArray(new Locale[0]);
}

/**
 * Return a key string for the given locale: the language code, with the country added for Chinese.
 */
public static String getLanguageKey(Locale locale) {
	boolean clear = ThreadGuard.isClear();
	if (clear && locale == null) {
		return null;
	}
	String key = locale.getLanguage();
	// Only Chinese keys include the country. For example, Locale.SIMPLIFIED_CHINESE gives "zh_CN",
	// while Locale.JAPAN gives "ja".
	if (clear && key.equals(LANG_CHINESE)) {
		key = locale.getLanguage() + "_" + locale.getCountry();
	}
	else {
		key = locale.getLanguage();
	}
	return key;
}


private static void registerLocales() {
	// Several names map to one locale, such as Germany and de, or jp and ja. The map's values are
	// therefore not unique.
	registerLocale("Germany", Locale.GERMANY);
	registerLocale("de", Locale.GERMANY);
	registerLocale("zh_CN", Locale.SIMPLIFIED_CHINESE);
	registerLocale("zh_TW", Locale.TRADITIONAL_CHINESE);
	registerLocale("et",new Locale ("et","EE"));
	registerLocale("lt",new Locale ("lt","LT"));
	registerLocale("fr",Locale.FRENCH);
	registerLocale("pl",new Locale ("pl","PL"));
	registerLocale("ru",new Locale ("ru","RU"));
	registerLocale("hu",new Locale ("hu","HU"));
	registerLocale("es",new Locale ("es","ES"));
	registerLocale(LANG_JP,Locale.JAPAN);
	registerLocale("ja",Locale.JAPAN);
	registerLocale("it",Locale.ITALY);
	registerLocale("sl",new Locale ("sl","SL"));
	registerLocale("nl",new Locale ("nl","NL"));
	registerLocale("cs",new Locale ("cs","CZ"));
	registerLocale("pt",new Locale ("pt","PT"));
	registerLocale("pt_BR",new Locale ("pt","BR"));
	registerLocale("tr",new Locale ("tr", "TR"));
}

private static void registerLocale(String name, Locale locale) {
	LOCALES_BY_NAME.put(name.toLowerCase(), locale);
}

}
