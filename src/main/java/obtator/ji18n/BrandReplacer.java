/*
 * Pairs placeholder tokens such as %PRODNAME% with the display names that replace them, and
 * exposes one shared BrandReplacerImpl as INSTANCE. Callers test for tokens with containsName and
 * substitute them with replaceNames.
 */
package obtator.ji18n;

import java.util.regex.Pattern;

/**
 * Generic replacer for translation keys and generic values.
 */
public interface BrandReplacer {

    public static final String COMPANY_FULL   = "Example Trading Co";
    public static final String COMPANY_SHORT  = "EXTC";
    public static final String PRODUCT_FULL   = "Trader Workstation";
    public static final String PRODUCT_MOBILE = "EXTC Mobile";
    public static final String PRODUCT_SHORT = "TWS";
    public static final String PHONE = "(000) 555-0100";
    public static final String MARKETPLACE = "Model Marketplace";

    /**
     * None of these patterns holds a regex metacharacter, so each pattern() text is also the
     * literal token that containsName searches for with contains.
     */
    public static final Pattern COMPANY_PATTERN       = Pattern.compile("%COMPNAME%");
    public static final Pattern SHORT_COMPANY_PATTERN = Pattern.compile("%SHORT_COMPNAME%");
    public static final Pattern PRODUCT_PATTERN       = Pattern.compile("%PRODNAME%");
    public static final Pattern SHORT_PRODUCT_PATTERN = Pattern.compile("%SHORT_PRODNAME%");
    public static final Pattern MARKETPLACE_PATTERN = Pattern.compile("%MODEL_MARKETPLACE%");

    public static final BrandReplacer INSTANCE = new BrandReplacerImpl();

    public String replaceNames(String key);

    public boolean containsName(String value);
}
