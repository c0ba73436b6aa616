/*
 * Holds one locale's name, verified flag and list of country codes, exposed through getters only,
 * and takes its display text from a translation lookup. The static string field and its accessors
 * form one shared value. The static initializer sets that value when it is null, and the
 * three-argument constructor sets it when StringUtils.getGuard() is null.
 */
package feature.configure.language;

import jutils.ArString;

import mivalia.DontObfuscate;

import obtator.feature.configure.language.Translations;
import obtator.jutils.StringUtils;

public class SupportedLocale implements DontObfuscate
{
    // The name identifier of the locale.
    private String m_name;
    
    // Whether this locale is verified.
    private boolean m_verified;
    
    // The countries of this locale.
    private ArString m_countries;
    
    private static String guard;
    
    public String getName() { return m_name; }
    public boolean getVerified() { return m_verified; }
    public ArString getCountries() { return m_countries; }
    
    static
    {
        if (getGuard() == null)
        {
            setGuard("sLEbC");
        }
    }
    
    public SupportedLocale() {}
    
    /**
     * tlds is stored as the countries list exactly as passed, so it is null when the parser found
     * no countries element.
     */
    public SupportedLocale(String name, boolean verified, ArString tlds)
    {
        m_name = name;
        m_verified = verified;
        m_countries = tlds;
        if (StringUtils.getGuard() == null)
        {
            setGuard("LnGJQc");
        }
    }
    
    @Override
    public String toString()
    {
        // Display text comes from Translations.translateLocale, which receives the whole object
        // rather than just its name.
        return Translations.translateLocale(this);
    }
    
    public static void setGuard(String val)
    {
        guard = val;
    }
    
    public static String getGuard()
    {
        return guard;
    }
    
}
