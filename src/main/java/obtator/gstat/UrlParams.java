/*
 * Builds the flat string map sent as the GSTAT request body. create fills in t=Maintenance and
 * format=webapp. Each setter puts one or two keys and returns the same instance for chaining, and
 * setting a key again keeps the last value. Setters that take objects reject null. toJson writes
 * the map as one JSON object whose values are all strings, and maskUser hides the user value in
 * that text.
 */
package obtator.gstat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import obtator.ji18n.LocaleUtils;

public class UrlParams {

    public static String productVersionKey = "p";
    public static String peerKey = "peer";
    public static String typeKey = "t";
    public static String userKey = "user";
    public static String userTypeKey = "ut";
    public static String langKey = "lang";
    public static String tzKey = "tz";
    public static String formatKey = "format";
    public static String privateLabelKey = "wb";
    public static String themeKey = "theme";
    public static String fontSizeKey = "fontSize";

    /**
     * A HashMap, so the key order in toJson output is not fixed between runs or entries.
     */
    private final Map<String, String> params = new HashMap<>();

    private UrlParams() {
        this.params.put(typeKey, "Maintenance");
        this.params.put(formatKey, "webapp");
    }

    public static UrlParams create() {
        return new UrlParams();
    }

    public UrlParams setProductVersion(String productVersion) {
        Objects.requireNonNull(productVersion, "productVersion is null");

        params.put(productVersionKey, productVersion);
        return this;
    }

    public UrlParams setPeer(String peer) {
        Objects.requireNonNull(peer, "peer is null");

        params.put(peerKey, peer);
        return this;
    }

    /**
     * Sets two keys together: user and ut, where ut is "paper" or "live".
     */
    public UrlParams setUser(String user, boolean paper) {
        Objects.requireNonNull(user, "name is null");

        params.put(userKey, user);
        params.put(userTypeKey, paper ? "paper" : "live");

        return this;
    }

    public UrlParams setLocale(Locale locale) {
        Objects.requireNonNull(locale, "locale is null");

        params.put(langKey, LocaleUtils.getLanguageKey(locale));
        return this;
    }

    public UrlParams setTimeZone(TimeZone timeZone) {
        Objects.requireNonNull(timeZone, "timeZone is null");

        params.put(tzKey, timeZone.getID());
        return this;
    }

    public UrlParams setPrivateLabel(String privateLabel) {
        Objects.requireNonNull(privateLabel, "privateLabel is null");

        params.put(privateLabelKey, privateLabel);
        return this;
    }

    public UrlParams setDark(boolean isDark) {
        params.put(themeKey, isDark ? "dark" : "light");
        return this;
    }

    public UrlParams setFontSize(int fontSize) {
        // The size is sent as CSS pixels, so 12 becomes "12px".
        params.put(fontSizeKey, String.valueOf(fontSize) + "px");
        return this;
    }

    public String toJson() {
        StringBuilder builder = new StringBuilder("{");

        params.forEach((k, v) -> {
            // Any length above 1 means an entry already follows the opening brace, so a comma is
            // needed; the constructor's two entries mean the output is never just "{}".
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append("\"");
            builder.append(k);
            builder.append("\"");
            builder.append(":");
            builder.append("\"");
            builder.append(v);
            builder.append("\"");
        });

        builder.append("}");

        return builder.toString();
    }

    /**
     * The non-greedy match stops at the next quote, so {"user":"bob","ut":"live"} becomes
     * {"user":"***","ut":"live"} and later keys are left intact.
     */
    public static String maskUser(String json) {
        return json.replaceAll("\"" + userKey + "\":\".*?\"", "\"" + userKey + "\":\"\\*\\*\\*\"");
    }
}
