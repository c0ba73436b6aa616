/*
 * Manages the user-interface languages. loadLocales may first download locales.jar into a jars
 * directory. It then reads that jar's locales.xml into an ordered map of supported locales, its
 * flag images into an icon map, and one text.LocaleRes resource bundle per locale for
 * Translations. chooseLocale picks a language key from the ini setting, a program argument or the
 * OS locale, checks it against that map, and publishes it as the locale_to_use system property.
 * All state is static and shared, so loadLocales must run before the map-based lookups or they see
 * empty or stale data. Separate helpers read and write the saved choice and the
 * ConfirmedTranslations setting.
 */
package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;
import feature.configure.language.SupportedLocaleParser;
import feature.configure.language.SupportedLocales;

import java.awt.Toolkit;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import jclient.LauncherProperties;
import jutils.ArString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.spi.AbstractLogger;

import obtator.ji18n.LocaleUtils;
import obtator.jclient.login.LoginSession;
import obtator.jsetting.SettingEntry;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.AbstractProgressReporter;
import obtator.jutils.FileUtils;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator;
import obtator.trader.common.url.IbResourceUrl;

/*
 * Utility class with static methods to manage available user interface languages.
 */

public class LocaleManager
{
    static final Logger logger = LogManager.getLogger();
    
    // default locale from java settings
    private static final Locale defaultLocale;

    static
    {
        LocaleManager.setToken("AMxXFc");
        // Captured once when the class loads, so later calls to useUsDefaultLocale or
        // Locale.setDefault do not change the OS locale that trySelectOsLocale offers.
        defaultLocale = Locale.getDefault();
    }
    
    // java property: application chosen locale
    private static final String localeKey = "locale";

    // name of the locales jar file
    public static final String localesJarName = "locales.jar";

    /*
     * setting: semicolon delimited identifiers of locales that translations
     * have been confirmed for
     */
    protected static final String confirmedKey = "ConfirmedTranslations";

    /*
     * delimiter used to separate list elements in the ConfirmedTranslations config value
     */
    protected static final String listSeparator = ";";

    /**
     * Keyed by the locale name from locales.xml, with insertion order following the file, so
     * getSupportedLocales returns locales in file order. A repeated name replaces the earlier
     * value but keeps the earlier position.
     */
    private static final Map<String, SupportedLocale> supportedLocales = new LinkedHashMap<String, SupportedLocale>();
    /**
     * Keyed by upper-cased country code and filled by loadFlagImages; getCountryFlag upper-cases
     * its argument to match.
     */
    private static final Map<String, ImageIcon> flagIcons = new HashMap<String, ImageIcon>();

    /**
     * Set by loadLocales before the jar is read, so it is true even when reading fails. It gates
     * reloading and the checks in getSupportedLocales and getCountryFlag.
     */
    private static boolean localesLoaded;
    /**
     * Stays null until loadLocales runs; while it is null, wrapClassLoader returns its parent
     * unchanged.
     */
    private static URL localesJarUrl;

    /**
     * locate local directory containing the locales jar, under 'jars' in one of:
     * <ul>
     * <li>(installDir)/jars/locales.jar
     * <li>(accountDir)/jars/locales.jar
     * </ul>
     * The install directory is preferred; the account directory is only used
     * when the 'installDir' system property is not set.
     */
    private static File localesJarDir()
    {
        File result;
        String installDir = LauncherProperties.getInstallDir();
        
        // Example: with installDir set to /opt/app the directory is /opt/app/jars. With installDir
        // empty, the jars folder under the logon settings' directory is used and a warning is
        // logged.
        if (StringUtils.isNotEmpty(installDir))
        {
            result = new File(installDir, "jars");
        }
        else
        {
            result = new File(LogonSettings.getSettings().getJtsDir(), "jars");
            logger.warn("The locales jar directory resolved to '{}' ('installDir' system property is not set).", result.getAbsolutePath());
        }

        return result;
    }
    
    /**
     * Returns complete path of the locales jar file.
     * 
     * @see LocaleManager#localesJarDir()
     */
    private static File localesJarFile()
    {
        return new File(localesJarDir(), localesJarName);
    }


    /**
     * Instantiation not supported, this class only supports statically managed
     * operations.
     */
    protected LocaleManager()
    {
        super();
        // This throws even when reached through a subclass constructor, so no instance can exist
        // and every member is used statically.
        throw new AssertionError();
    }

    /**
     * Attempts to download the jar file containing external user-interface
     * locales and load information about the supported languages contained
     * in that jar file.
     * <p>
     * This method is tolerant of network failure; if the jar cannot be updated
     * and locales were already loaded, nothing is reloaded.
     */
    public static void loadLocales()
    {
        boolean updatedLocalesJar = false;

        // A download is only attempted when an update URL is configured. Otherwise
        // updatedLocalesJar stays false, and only the first call reads the jar already on disk.
        if (StringUtils.isNotEmpty(JtsSettings.getUpdateUrl()))
        {
            updatedLocalesJar = updateLocalesJar(localesJarFile(), getLocalesJarSource());
        }

        // Loading happens on the first call or whenever a fresh jar arrived; a failed or skipped
        // update after an earlier load keeps the current maps. Example: first call with no
        // network, so the update fails, but localesLoaded is false and the existing jar is still
        // read.
        if (!updatedLocalesJar && localesLoaded) return;

        // Set before reading, so an empty or unreadable jar still counts as loaded, and later
        // calls without a new download will not retry.
        localesLoaded = true;

        File localesJarFile = localesJarFile();

        URL localeJarUrl = FileUtils.toUrl(localesJarFile);
        // Stored before loadLocalesJar runs, so wrapClassLoader can point at the jar even if
        // reading it fails.
        setLocalesJarUrl(localeJarUrl);

        loadLocalesJar();
    }

    /**
     * Attempts to copy the locales jar file from the given location to its
     * properly-named location on disk. If the copy operation fails or the
     * file is missing, this method returns false.
     * 
     * @param source the source url of the locales jar
     * @return true if the file was downloaded successfully
     */
    protected static boolean updateLocalesJar(File target, HotBackupUrl source) 
    {
        boolean result = false;
        
        try
        {
            String localJarPath = target.getAbsolutePath();
        
            AbstractProgressReporter progressReporter = new LocaleDownloadCallback(localJarPath);
            // The download writes straight to the final jar path. The reporter records failure and
            // completion, and both it and FileUtils.isDownloadFailed are checked afterwards.
            FileUtils.download(source, localJarPath, progressReporter, FileUtils.DOWNLOAD_PROCESSOR);

            boolean updateFailed = FileUtils.isDownloadFailed(localJarPath) || progressReporter.hasFailed();

            if (updateFailed)
            {
                String logMessage;

                // Only the log wording differs between an existing and a missing jar. Either way
                // false is returned, so loadLocales does not force a reload.
                if (target.isFile())
                {
                    // leave the current jar intact and continue, but log the occurrence
                    logMessage = String.format("unable to update %s, using existing version", target.getName());
                }
                else
                {
                    logMessage = String.format("%s is missing and cannot update", target.getName());
                }

                logger.info("LOCALE: {}", logMessage);
                return result;
            }

            // Success needs the reporter to have reached completion, not merely the absence of a
            // failure flag.
            result = progressReporter.isComplete();
        }
        catch (Exception ex1)
        {
            // Any exception, including one from building the reporter, is logged and reported as
            // false rather than propagated to loadLocales.
            logger.catching(ex1);
            result = false;
        }
        
        return result;
    }
    

    protected static void setLocalesJarUrl(URL url)
    {
        localesJarUrl = url;
    }
    

    protected static String getSetting(String key)
    {
        LoginSession settings = LogonSettings.getSettings();
        String result;

        // Without logon settings every key reads as null, which callers treat like an unset value.
        if (settings == null) result = null;
        else result = settings.getProperty(key);

        return result;
    }

    protected static void setSetting(String key, String value)
    {
        LoginSession settings = LogonSettings.getSettings();

        // Silently does nothing when there are no logon settings, so the value is not stored
        // anywhere.
        if (settings == null) return;

        settings.setValue(key, value);
    }

    /***************************************
     * Return the default source for locales.jar
     * 
     * If a "Locale" base url is configured in the settings, the jar is requested
     * from that site with a hot backup site check, otherwise the default
     * resource url is used.
     *
     * @return HotBackupUrl object
     *
     */
    public static HotBackupUrl getLocalesJarSource()
    {
        String hbSite = getSetting("Locale");
        String baseUrl = hbSite;
        
        logger.debug("baseUrl={}", baseUrl);
    
        String configPath = null;
        HotBackupUrl hbTest;
        
        // An empty or missing "Locale" setting selects the default resource path. Otherwise the
        // jar comes from that base: a setting of S yields S + "/locales.jar", with hot backup
        // sites checked.
        if (!StringUtils.isNotEmpty(baseUrl)) {
            configPath = localesJarName;
        }
        else {
            hbTest = new HotBackupUrl(hbSite + "/" + localesJarName, UrlCreator.CheckHbSitesToken.CHECK_HB_SITES);
            return hbTest;
        }
        
        return IbResourceUrl.forPath(configPath).toLink();
    }

    /**
     * configure the classloader used to access resources such as language files and icons
     * to read the localization jar
     */
    public static ClassLoader wrapClassLoader(ClassLoader parent)
    {
        ClassLoader result = parent;

        try
        {
            URL url = localesJarUrl;

            // Before loadLocales sets the url, the parent is returned as is, and callers get no
            // resources from the jar.
            if (url != null)
            {
                // The standard parent-first delegation means resources present in both the parent
                // and the jar are taken from the parent. Each call creates a new loader.
                result = new URLClassLoader(new URL[] {url}, parent);
                logger.info("LOCALE: created classloader {} with {}, parent: {}", result, url, parent);
            }
        }
        catch (Exception exception)
        {
            // just continue, the application may continue in a degraded state but this is
            // not necessarily a fatal error
            logger.error(AbstractLogger.CATCHING_MARKER, "LOCALE: could not create classloader", exception);
        }
        
        return result;
    }

    // read saved locale key from the configuration
    private static String readIniLocale(JtsSettings settings)
    {
        // Reads key Locale in section Logon with an empty default, so a missing key yields an
        // empty string rather than null.
        return new SettingEntry(settings, "Logon", "Locale", "").getValue();
    }

    /**
     * Attempts to return the locale designated by the ".ini" configuration
     * file. If the configuration file is missing or an error occurs, a null
     * value is returned.
     */
    public static String getIniLocale()
    {
        String result;

        try
        {
            JtsSettings settings = new JtsSettings();

            // An ini that cannot be loaded gives null, while a loaded ini without the key gives an
            // empty string; callers must handle both.
            if (!settings.load(JtsSettings.getIniPath())) result = null;
            else result = readIniLocale(settings);
        }
        catch (Exception exception)
        {
            logger.catching(exception);
            result = null;
        }

        return result;
    }

    /**
     * Resets the default locale to US.
     */
    public static void useUsDefaultLocale()
    {
        Locale.setDefault(Locale.US);
    }

    /**
     * Selects the desired locale for use as the UI (user interface) locale. Locale
     * sources are read and applied in order of precedence, that is:
     * <ol>
     * <li>configuration (".ini" "Locale" key under [Logon]), if requested
     * <li>Program argument 'locale'
     * <li>OS-level locale
     * </ol>
     * If none of them applies, the default locale is used instead.
     */
    public static void chooseLocale(boolean checkIniLocale, JtsSettings settings, Properties args)
    {
        boolean isValidLocale = false;
        
        // Each later source is tried only when no earlier one reported success. Example: empty ini
        // key, argument locale=xx not in the map, and an OS locale of de that is supported and
        // verified, so de is applied.
        if (checkIniLocale) {
            boolean foundIniLocale = trySelectIniLocale(settings);
            isValidLocale = foundIniLocale;
        }

        if (!isValidLocale) {
            boolean foundArgLocale = trySelectArgLocale(args);
            isValidLocale = foundArgLocale;
        }

        if (!isValidLocale) {
            boolean foundOsLocale = trySelectOsLocale();
            isValidLocale = foundOsLocale;
        }

        if (!isValidLocale) {
            // Reached only when every source failed, so locale_to_use is always set by the time
            // this method returns.
            applyLocale(LocaleUtils.DEFAULT_LOCALE);
        }

    }

    /**
     * Attempts to configure the system locale from the given local configuration
     * file. Returns true if the configuration defines a locale; an unusable one
     * falls back to the default locale.
     */
    private static boolean trySelectIniLocale(JtsSettings settings)
    {
        String iniLocale = readIniLocale(settings);
        
        boolean result1;
        if (StringUtils.isNotEmpty(iniLocale)) {
            logger.info("Locale from ini: {}", iniLocale);
            // uiOnly is false, so an unverified translation named in the ini is still accepted.
            boolean selected = selectLocale(iniLocale, false);
            
            if (!selected) {
                applyLocale(LocaleUtils.DEFAULT_LOCALE);
            }
            
            // True even when the key was unusable and the default was applied instead. A non-empty
            // ini key therefore always stops chooseLocale from consulting the argument or the OS.
            result1 = true;
        } else {
            result1 = false;
        }
        
        return result1;
    }

    /**
     * Attempts to configure the system locale from a program argument which should
     * be passed in as a java program parameter. Returns true if a configuration
     * was applied.
     */
    private static boolean trySelectArgLocale(Properties args)
    {
        // A present key whose value is not supported still returns false, letting chooseLocale
        // fall through to the OS locale.
        boolean result = args.containsKey(localeKey);

        if (result)
        {
            String arg = args.getProperty(localeKey);
            logger.info("LOCALE: from argument: {}", arg);
            result = selectLocale(arg, false);
        }

        return result;
    }

    /**
     * Attempts to configure the system locale from the operating system's implicit
     * locale as reported by the java runtime.
     */
    private static boolean trySelectOsLocale()
    {
        boolean result;

        logger.info("LOCALE: from OS: {}", defaultLocale);
        // uiOnly is true, so the OS language is adopted only when its translation is marked
        // verified; an unverified match falls back to the default locale.
        result = selectLocale(LocaleUtils.getLanguageKey(defaultLocale), true);

        return result;
    }

    /**
     * Returns true if the user interface locale may be successfully set to the
     * given key. If the key is invalid or the preferred locale should not be
     * used, this method returns false.
     */
    private static boolean selectLocale(String code, boolean uiOnly)
    {
        boolean result = false;
    
        // the default language needs no translation
        if (code != null && code.equals(LocaleUtils.getLanguageKey(LocaleUtils.DEFAULT_LOCALE)))
        {
            setLocaleProperty(code);
            return true;
        }
    
        // Null or empty codes, and codes absent from locales.xml, give null here and make the
        // method return false.
        SupportedLocale countryFlag = findSupportedLocale(code);
    
        if (countryFlag == null)
        {
            logger.info("LOCALE: {}: not translated", code);
            return result;
        }
    
        if (uiOnly && !countryFlag.getVerified())
        {
            logger.info("LOCALE: {}: not verified", code);
            return result;
        }
    
        // The property is written only on success, so a false return leaves any earlier value in
        // place.
        setLocaleProperty(code);
        result = true;
    
        return result;
    }
    

    /**
     * Writes the given locale to the configured application locale. This method
     * should only be called to preserve a user choice saved through the user
     * interface, where they understand they may need to restart the application
     * to view the locale.
     */
    public static void saveLocale(Locale value)
    {
        String langKey = LocaleUtils.getLanguageKey(value);

        // Only the ini files change; locale_to_use is untouched, so the running UI keeps its
        // current language.
        JtsSettings.writeLocale(JtsSettings.getIniPath(), langKey);

        if (JtsSettings.hasSecondaryIni())
        {
            JtsSettings.writeLocale(JtsSettings.getSecondaryIniPath(), langKey);
        }
    }


    /**
     * Returns the path of the dynamic locales jar.
     */
    private static String getLocalesJarPath()
    {
        // Gives the same path as localesJarFile, rebuilt from localesJarDir on every call.
        File file = new File(localesJarDir(), localesJarName);
        String result = file.getAbsolutePath();

        return result;
    }


    /**
     * Returns the url of the locales jar file on disk, or null if the url
     * cannot be formed.
     */
    private static URL getLocalesJarUrl()
    {
        URL result;

        try
        {
            // toURI escapes characters such as spaces, so the resulting file URL is usable by
            // URLClassLoader.
            result = new File(localesJarDir(), localesJarName).toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            result = null;
        }

        return result;
    }


    /**
     * Applies the given locale as the runtime UI locale.
     */
    public static void applyLocale(Locale locale)
    {
        // Uses the same property as selectLocale but skips the supported-map and verification
        // checks.
        setLocaleProperty(LocaleUtils.getLanguageKey(locale));
    }

    
    /**
     * Applies the given key as a java system property designating the
     * program-managed UI locale.
     */
    private static void setLocaleProperty(String langKey)
    {
        // A process-wide system property: the last writer wins, and nothing in this class reads it
        // back.
        System.setProperty("locale_to_use", langKey);
    }


    /**
     * Returns all locales supported by the program, that is, locales whose
     * translations are available for use. The locale names are name codes
     * (e.g. "en", "de" or "en_US"). The locales jar must have been checked
     * before calling this method.
     * 
     * @see LocaleUtils
     */
    public static SupportedLocale[] getSupportedLocales()
    {
        ProgramUtils.assertTrueLegacyWithMessage(localesLoaded, "LOCALE: should have checked locales.jar before looking for supported locales");

        // A new array on each call, in locales.xml order. Changing the array does not affect the
        // map, but its SupportedLocale elements are the shared map values.
        SupportedLocale[] result = supportedLocales.values().toArray(new SupportedLocale[0]);

        return result;
    }

    /**
     * Returns the image icon loaded for the given country, or null if none
     * was loaded. The locales jar must have been checked before calling this
     * method.
     * @param country string
     * @return the flag icon of the country
     */
    public static ImageIcon getCountryFlag(String country)
    {        
        ProgramUtils.assertTrueLegacyWithMessage(localesLoaded, "LOCALE: should have checked locales.jar before looking for country flag");
        
        // country must be non-null. Every listed country read without an I/O error has an entry,
        // possibly with an empty image, so null means the country was not listed or reading its
        // image failed.
        ImageIcon result = flagIcons.get(country.toUpperCase());
        
        return result;
    }

    /**
     * Returns information for a supported locale. The given locale name should
     * conform to ISO 639 language and country ISO 3166 code designations separated
     * by a single underscore ('_'). For example an entry in US English would be
     * 'en_US'. Countries should only be specified along with a language if the two
     * comprise a locale which is explicitly selected and known to be unique to
     * conventions of that country. Thus if a country code is not needed to identify
     * a locale, only the two-letter language code part is necessary. Examples include:
     * <ul>
     * <li>'de' for German
     * <li>'fi' for Finnish
     * <li>'zh_CN' for simplified (mainland) Chinese
     * <li>'zh_TW' for traditional Chinese
     * </ul>
     * This method returns null if the given locale is empty or not supported.
     */
    public static SupportedLocale findSupportedLocale(String key)
    {
        SupportedLocale result;
        
        // Exact, case-sensitive match on the name from locales.xml, so "en_us" does not find
        // "en_US".
        if (StringUtils.isEmpty(key)) result = null;
        else result = supportedLocales.get(key);

        return result;
    }

    // load external locale files from jar including supported languages and translations
    private static void loadLocalesJar()
    {
        ZipFile file = null;

        try
        {
            File jarFile = new File(getLocalesJarPath());
            boolean exists = jarFile.isFile();

            // A zero-length file is treated as absent. Nothing is then cleared, and maps from an
            // earlier load stay as they were.
            if (exists) exists = jarFile.length() > 0;

            if (exists)
            {
                // open zip file and read data
                file = new ZipFile(jarFile);

                // Order matters: the flag and dictionary steps both iterate supportedLocales, so
                // it must be filled first.
                loadSupportedLocales(file);
                loadFlagImages(file);

                URL localesJarUrl = getLocalesJarUrl();

                if (localesJarUrl != null)
                {
                    // A separate loader whose parent is the system class loader, used only to find
                    // the bundles; it is independent of any loader made by wrapClassLoader.
                    ClassLoader classLoader = new URLClassLoader(new URL[] {localesJarUrl});
                    loadLocaleDictionaries(classLoader);
                }
            }
        }
        catch (Exception exception)
        {
            logger.error(AbstractLogger.CATCHING_MARKER, "LOCALE: error loading resources from locales.jar", exception);
        }
        finally
        {
            // The zip handle is closed even after an error; the bundles are read through the URL
            // loader, not through this handle.
            FileUtils.closeQuietly(file);
        }
    }


    private static void loadSupportedLocales(ZipFile file)
    {
        // The map is cleared before parsing, so a parse failure leaves no supported locales
        // instead of the previous ones.
        supportedLocales.clear();

        try
        {
            SupportedLocales localeData = readLocalesXml(file);

            for (SupportedLocale locale : localeData)
            {
                supportedLocales.put(locale.getName(), locale);
            }

            logger.info("LOCALE: {}", String.format("loaded %s supported locales", supportedLocales.size()));
        }
        catch (Exception exception)
        {
            logger.error(AbstractLogger.CATCHING_MARKER, "LOCALE: error loading supported locales", exception);
        }
    }


    private static SupportedLocales readLocalesXml(ZipFile file) throws Exception
    {
        SupportedLocales result = new SupportedLocales();
        InputStream in = null;

        try
        {
            // A jar without locales.xml gives a null entry. The exception that getInputStream then
            // throws reaches loadSupportedLocales, which logs it.
            ZipEntry entry = file.getEntry("locales.xml");

            in = file.getInputStream(entry);
            SupportedLocaleParser.parse2(result, in);
        }
        finally
        {
            FileUtils.closeQuietly((Closeable) in);
        }

        return result;
    }

    private static void loadFlagImages(ZipFile file)
    {
        // before loading new image buffers, clear out any existing icons to
        // specify that they may be freed
        for (ImageIcon icon : flagIcons.values())
        {
            // Flushing releases the decoded image data of the old icons before their entries are
            // dropped.
            icon.getImage().flush();
        }

        flagIcons.clear();

        try
        {
            // if no supported locales, the flag image links are undefined
            if (supportedLocales.isEmpty()) return;

            // load country entries into memory so they are ready for immediate presentation
            for (SupportedLocale locale : supportedLocales.values())
            {
                ArString countries = locale.getCountries();

                if (countries == null) continue;
                if (countries.isEmpty()) continue;
    
                for (String country : countries)
                {
                    InputStream in = null;
    
                    try
                    {
                        // Example: country "de" looks for images/mnTempFlag_DE.png, then
                        // images/mnTempFlag_DE.gif.
                        String name = "images/mnTempFlag_" + country.toUpperCase();
    
                        // try as png first, then as gif
                        ZipEntry entry = file.getEntry(name + ".png");
                        if (entry == null) entry = file.getEntry(name + ".gif");
    
                        if (entry != null)
                        {
                            in = file.getInputStream(entry);
    
                            byte[] imageBytes = FileUtils.readBytes(in);
                            // Undecodable bytes do not throw here; the icon simply ends up without
                            // a usable image.
                            flagIcons.put(country.toUpperCase(), new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageBytes)));
                        }
                        else
                        {
                            logger.info("LOCALE: missing flag image {}", country.toUpperCase());
                            // A missing image still gets an entry, built from an empty byte array,
                            // so getCountryFlag returns a non-null icon for that country.
                            flagIcons.put(country.toUpperCase(), new ImageIcon(Toolkit.getDefaultToolkit().createImage(new byte[] {})));
                        }
                    }
                    catch (IOException exception)
                    {
                        // An I/O error skips only this country and leaves it without an entry; the
                        // remaining countries are still loaded.
                        logger.error(AbstractLogger.CATCHING_MARKER, "LOCALE: error reading flag image " + country.toUpperCase(), exception);
                    }
                    finally
                    {
                        FileUtils.closeQuietly((Closeable) in);
                    }
                }
            }
            
            logger.info("LOCALE: {}", String.format("loaded %s countries", flagIcons.size()));
        }
        catch (Exception exception)
        {
            logger.error(AbstractLogger.CATCHING_MARKER, "LOCALE: error loading flag images", exception);
        }
    }

    
    private static void loadLocaleDictionaries(ClassLoader classLoader)
    {
        for (SupportedLocale locale : supportedLocales.values())
        {
            // Names from locales.xml are parsed into Java locales. The lookup then follows the
            // usual ResourceBundle fallback, so for zh_TW a missing text.LocaleRes_zh_TW may
            // resolve to zh, the base bundle or the JVM default locale's bundle.
            Locale javaLocale = LocaleUtils.parseLocale(locale.getName());

            try
            {
                ResourceBundle source = ResourceBundle.getBundle("text.LocaleRes", javaLocale, classLoader);
                Translations.registerBundle(javaLocale, source);
            }
            catch (Exception exception)
            {
                // everything will operate - just fail translations of languages where the dictionary is corrupt
                logger.error(AbstractLogger.CATCHING_MARKER, "LOCALE: error loading locale selection dictionary for " + javaLocale, exception);
            }
        }
    }


    /**
     * Returns the current locale as read from the configuration file whose
     * "Locale" key has been previously configured. If a configuration file
     * cannot be loaded or its "Locale" key is empty, the current locale
     * reported by {@link LocaleUtils#getCurrentLocale()} is returned.
     * 
     * @return a {@link java.util.Locale} object associated with a previous locale
     *         selection or the current locale
     */
    public static Locale getCurrentLocale()
    {
        JtsSettings settings = new JtsSettings();

        Locale result;

        // The ini is reloaded from disk on every call, so a choice written by saveLocale shows
        // here at once, even though locale_to_use is unchanged.
        boolean checkIniDefinition = settings.load(obtator.jsetting.JtsSettings.getIniPath());

        if (checkIniDefinition)
        {
            String key = readIniLocale(settings);

            if (StringUtils.isNotEmpty(key)) result = LocaleUtils.parseLocale(key);
            else result = LocaleUtils.getCurrentLocale();
        }
        else
        {
            result = LocaleUtils.getCurrentLocale();
        }

        return result;
    }


    /**
     * Saves an entry recording whether the translation of the given locale
     * has been verified, prepended to the existing entries.
     * 
     * @param key the locale key (e.g. "en_US")
     */
    public static void confirmTranslation(String key, boolean isVerified)
    {
        LoginSession settings = LogonSettings.getSettings();

        if (settings == null) return;

        String base = settings.getValue(confirmedKey);
        String entry = buildConfirmedEntry(key, isVerified);

        // Prepends without removing older entries for the same key, so the first match in the list
        // is the newest. Example: with "de/U" stored, confirmTranslation("fr", true) stores
        // "fr/V;de/U".
        settings.setValue(confirmedKey, entry + listSeparator + StringUtils.nullToEmpty(base));
    }


    /**
     * Returns the confirmed translations entry for the given locale.
     */
    public static String buildConfirmedEntry(String key, boolean isVerified)
    {
        // Example: ("zh_CN", false) gives "zh_CN/U" and ("de", true) gives "de/V".
        String result = key + "/" + (isVerified ? "V" : "U");

        return result;
    }


    /**
     * Returns true if the given locale is supported and designated as verified.
     */
    protected static boolean isLocaleVerified(String localeName)
    {
        SupportedLocale locale = findSupportedLocale(localeName);

        boolean result;

        // Unknown, null or empty names count as unverified.
        if (locale == null) result = false;
        else result = locale.getVerified();
        
        return result;
    }

    /**
     * Assigned from the static block at the top of the class. It has no initializer here, because
     * static initializers run in textual order and one here would replace that value.
     */
    private static String token;
    
    public static void setToken(String theToken) {
    	LocaleManager.token = theToken;
    }
    
    public static String getToken() {
    	return LocaleManager.token;
    }

    private static Exception wrapException(Exception ex) {
    	return ex;
    }

	/**
	 * Throws ex itself, unwrapped. Because T is inferred at the call site, a checked exception
	 * passes without being declared, and the RuntimeException return type only lets callers write
	 * throw rethrow(ex).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
		throw (T) ex;
	}

}
