/*
 * Represents a second-factor token kind as a type, a subtype and a letter suffix, with a display
 * name resolved once at construction from the tag registry. parseDetailed turns a dotted key such
 * as "5.2a" into a token, and buildId and getProtocolName render tokens back into ids and registry
 * keys. Equality, hashing, printing, id building and matching read
 * AuthMessageBase.getProtocolFlags or getMode on every call, so one token can compare or print
 * differently when those switches change. The shared constants are built during class
 * initialization, and each one except EMPTY looks up its display name at that point.
 */
package obtator.jauthentication;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.CommonUtils;
import obtator.trader.common.tag.Tag;
import obtator.trader.common.tag.TagRegistry;

public class AuthToken
{
    /**
     * Type 0 skips the registry lookup, so this token's display name is the empty string.
     */
    public static final AuthToken EMPTY = new AuthToken(AuthToken.DEFAULT_TYPE, 0, "");

    public static final AuthToken TYPE_THREE = new AuthToken(3, 0, "");
    public static final AuthToken TYPE_FOUR = new AuthToken(4, 0, "");
    public static final AuthToken TYPE_FOUR_SUBTYPE_ONE = new AuthToken(4, 1, "");
    public static final AuthToken TYPE_FOUR_SUBTYPE_TWO = new AuthToken(4, 2, "");

    public static final AuthToken TYPE_FIVE = new AuthToken(5, 0, "");
    public static final AuthToken TYPE_FIVE_SUBTYPE_ONE = new AuthToken(5, 1, "");
    public static final AuthToken TYPE_FIVE_SOFT = new AuthToken(5, 2, "a");
    public static final AuthToken TYPE_FIVE_TST = new AuthToken(5, 2, "i");
    /**
     * These must stay declared after TYPE_FIVE_SOFT and TYPE_FIVE_TST, because their constructor
     * calls isWorkbenchType, which reads those two fields during this same static initialization.
     * Since no key name is given, their display names come from the "__WB" registry keys.
     */
    public static final AuthToken TYPE_FIVE_SOFT_WORKBENCH = new AuthToken(5, 2, "a", true, null, null);
    public static final AuthToken TYPE_FIVE_TST_WORKBENCH = new AuthToken(5, 2, "i", true, null, null);
    public static final AuthToken TYPE_FIVE_SUBTYPE_FOUR = new AuthToken(5, 4, "");

    public static final AuthToken TYPE_SIX = new AuthToken(6, 0, "");

    static final int DEFAULT_TYPE = 0;

    /**
     * buildDisplayName and getProtocolName append type, subtype and suffix to this prefix, giving
     * keys such as ib_token_protocol_name_5_2a.
     */
    private static final String PROTOCOL_NAME_PREFIX = "ib_token_protocol_name_";

    private static final String KEY_SUFFIX = " Key";

    private final int type;
    private final int subtype;
    private final String suffix;

    private final String displayName;

    /**
     * Only getProtocolName reads this flag; equals and hashCode ignore it, so a workbench constant
     * compares equal to its plain counterpart.
     */
    private final boolean workbench;

    public int getType()
    {
        return type;
    }

    public int getSubtype()
    {
        return subtype;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public static AuthToken parse(String value)
    {
        return AuthToken.parseDetailed(value, false, null, null);
    }

    /**
     * The key is split at the first dot. With protocol flags set, "5.2a" gives version "5",
     * remainder "2a", subtype 2 and suffix "a". userLocale and locKeyName only affect the display
     * name.
     */
    public static AuthToken parseDetailed(String tokenKey, boolean workbenchMode, Locale userLocale, String locKeyName)
    {
        int flexible = AuthMessageBase.getProtocolFlags();
        int delimPosition = tokenKey.indexOf(".");
        String protocolVersion = delimPosition > -1 ? tokenKey.substring(0, delimPosition) : tokenKey;
        String remainder = delimPosition > -1
            ? tokenKey.substring(delimPosition + ".".length())
            : "";
        //split the subtype digits from a trailing suffix, e.g. "2a" -> "2", "a"
        String[] tmp = remainder.split("(?<=\\d)(?=\\D)");
        String suffix = null;
        String subtype;
        if (flexible != 0)
        {
            if (tmp.length <= 1)
            {
                //a single part means there is no suffix
                subtype = remainder;
            }
            else
            {
                subtype = tmp[0];
                suffix = tmp[1];
            }
        }
        else
        {
            subtype = tmp[0];
            suffix = tmp.length > 1 ? tmp[1] : null;
        }
        int _tokenTypeInt = AuthenticationHandlerBase.parseInt(protocolVersion);
        // Without protocol flags the subtype is 1 whenever a version part is present and 0
        // otherwise. Only the flagged path parses the digits, so "4.2" gets subtype 2 with flags
        // set but 1 without them.
        int _tokenSubtypeInt = CommonUtils.isNotEmpty(protocolVersion) ? 1 : 0;
        if (flexible != 0)
        {
            _tokenSubtypeInt = _tokenSubtypeInt != 0 ? AuthenticationHandlerBase.parseInt(subtype) : 0;
        }
        // A suffix is kept only with a positive subtype; otherwise it becomes "". When no letters
        // followed the digits, it stays null.
        String tokenSuffix = _tokenSubtypeInt > 0 ? suffix : "";
        return new AuthToken(_tokenTypeInt, _tokenSubtypeInt, tokenSuffix, workbenchMode,
                userLocale, locKeyName);
    }

    AuthToken(int type, int subtype, String suffix)
    {
        this(type, subtype, suffix, false, null, null);
    }

    AuthToken(int type, int subtype, String suffix, boolean workbenchMode, Locale userLocale,
            String keyName)
    {
        this.type = type;
        this.subtype = subtype;
        this.suffix = suffix;
        this.workbench = workbenchMode;
        // The name is computed once and stored in a final field, so an existing token keeps the
        // name resolved for the locale it was built with.
        this.displayName = type != DEFAULT_TYPE
            ? buildDisplayName(this, workbenchMode, userLocale, keyName)
            : "";
    }

    private static String buildDisplayName(AuthToken token, boolean workbenchMode, Locale userLocale,
            String keyName)
    {
        // Builds the registry key from the token's parts: type 5, subtype 2 and suffix "a" give
        // ib_token_protocol_name_5_2a, with the subtype added only when CommonUtils.isSet accepts
        // it.
        final StringBuilder sb = new StringBuilder(PROTOCOL_NAME_PREFIX).append(token.type);
        if (CommonUtils.isSet(token.subtype))
        {
            sb.append("_").append(token.subtype);
        }
        if (CommonUtils.isNotEmpty(token.suffix))
        {
            sb.append(token.suffix);
        }
        // Only tokens that isWorkbenchType accepts get workbench names. A non-empty key name
        // bypasses the registry entirely: "Foo" yields "Foo Key".
        boolean isWorkbench = workbenchMode && isWorkbenchType(token);
        if (isWorkbench && CommonUtils.isNotEmpty(keyName))
        {
            return keyName + KEY_SUFFIX;
        }
        if (isWorkbench)
        {
            sb.append("__WB");
        }
        final String name = sb.toString();
        final Tag tag = TagRegistry.getTag(name);
        final String result;
        // A missing translation does not stop construction. The name falls back to the Unknown
        // tag's text, and a warning is logged each time this happens.
        if (tag.hasTranslation())
        {
            //look for bundle key
            result = tag.translate(userLocale);
        }
        else
        {
            //fall back to the text of the "Unknown" tag
            result =  TagRegistry.getTag("Unknown").getDisplayName();
            final Logger log = LogManager.getLogger(AuthenticationHandler.class);
            log.warn("AuthToken: failed to find display name for 2nd factor auth with id '{}'", name);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // With protocol flags set, type, subtype and suffix must all match. With the flags cleared
        // the subtype is not compared, so 4.1 and 4.2 tokens with equal suffixes count as equal.
        int flexible = AuthMessageBase.getProtocolFlags();
        if (flexible != 0)
        {
            if (obj == this)
            {
                return true;
            }
            if (!(obj instanceof AuthToken))
            {
                return false;
            }
        }
        final AuthToken other = (AuthToken) obj;
        if (type != other.type)
        {
            return false;
        }
        if (flexible != 0 && subtype != other.subtype)
        {
            return false;
        }
        return CommonUtils.isEqual(suffix, other.suffix);
    }

    @Override
    public String toString()
    {
        // In mode 0 the output looks like "token=5, tokenSubtype=2, suffix=a[name]". In other
        // modes it shows only the type, plus the bracketed display name when the subtype is
        // non-zero.
        int flag = AuthMessageBase.getMode();
        final StringBuilder sb = new StringBuilder("token=").append(type);
        if (flag == 0 && subtype != DEFAULT_TYPE)
        {
            sb.append(", tokenSubtype=").append(subtype);
        }
        if (flag == 0 && CommonUtils.isNotEmpty(suffix))
        {
            sb.append(", suffix=").append(suffix);
        }
        if (flag == 0 ? CommonUtils.isNotEmpty(displayName) : subtype != DEFAULT_TYPE)
        {
            sb.append("[" + displayName + "]");
        }
        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        // Integer.valueOf(x).hashCode() is x itself, so in mode 0 type 5, subtype 2 and suffix "a"
        // hash to 5 + 2 + 97 = 104. In any other mode only the subtype is returned.
        int flag = AuthMessageBase.getMode();
        int hash = Integer.valueOf(type).hashCode();
        if (flag != 0)
        {
            return subtype;
        }
        if (subtype != DEFAULT_TYPE)
        {
            hash += Integer.valueOf(subtype).hashCode();
        }
        if (!CommonUtils.isEmpty(suffix))
        {
            hash += suffix.hashCode();
        }
        return hash;
    }

    public String getId()
    {
        return buildId(true);
    }

    public String buildId(boolean appendSuffix)
    {
        // In mode 0 this gives the dotted form, e.g. "5.2a", which is the layout parseDetailed
        // splits. In other modes the subtype never appears, and the suffix is appended only when
        // the subtype is 0.
        int flag = AuthMessageBase.getMode();
        final StringBuilder sb = new StringBuilder()
            .append(type);
        if(flag != 0)
        {
            if(subtype == 0) sb.append(suffix);
            return sb.toString();
        }
        if(subtype != 0 ) sb.append(".").append(subtype);
        if (appendSuffix && !CommonUtils.isEmpty(suffix))
        {
            sb.append(suffix);
        }
        return sb.toString();

    }

    public String getProtocolName()
    {
        // In mode 0, type 0 gives the bare prefix, and the suffix is added only after a non-zero
        // subtype. In other modes the name is the prefix plus "__WB" for any non-default type,
        // with no type digits.
        int flag = AuthMessageBase.getMode();
        StringBuilder sb = new StringBuilder(PROTOCOL_NAME_PREFIX);
        if(flag == 0)
        {
            if(type == DEFAULT_TYPE)
            {
                return sb.toString();
            }
            sb.append(type);
            if (subtype != DEFAULT_TYPE)
            {
                sb.append("_").append(subtype);
                if(CommonUtils.isNotEmpty(suffix))
                {
                    sb.append(suffix);
                }
            }
        }
        if(flag == 0 ? workbench : type != DEFAULT_TYPE) sb.append("__WB");
        return sb.toString();
    }

    public boolean matches(int type, int subtype)
    {
        // Mode 0 requires both type and subtype to match; other modes compare the type only.
        int flag = AuthMessageBase.getMode();
        boolean result = type == getType();
        if(flag == 0 && result) result = subtype == getSubtype();
        return result;
    }

    /**
     * Workbench naming applies only to tokens that CommonUtils.isEqual finds equal to the soft or
     * TST type-5 constants.
     */
    public static boolean isWorkbenchType(AuthToken type)
    {
        return
            CommonUtils.isEqual(type, TYPE_FIVE_SOFT) ||
                CommonUtils.isEqual(type, TYPE_FIVE_TST);
    }
}
