/*
 * Holds the settings for one authentication setup: a raw parameter string, a bitmask of token
 * flags, a token type, a validity period, a keep-tokens mask and a supported version range.
 * Setters return this so calls can be chained, and the has/is methods each test one bit of flags.
 * parseSupportedVersionRange fills the min and max versions that supportsVersion and toString
 * later read, and toString turns the state into a pipe-separated summary for logging.
 */
package obtator.jauthentication;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jutils.StringUtils;

public class AuthParameters {

    private static final Logger logger = LogManager.getLogger(AuthParameters.class);
    /**
     * Each flag is a distinct bit so several can be combined in flags, e.g. 1 | 4 = 5 sets the
     * soft token and read-only token bits.
     */
    public static final long FLAG_SOFT_TOKEN = 1;
    public static final long FLAG_PERM_SOFT_TOKEN = 1 << 1;
    public static final long FLAG_TWS_RO_TOKEN = 1 << 2;
    private static final long FLAG_API_INFO_TOKEN = 1 << 3;
    public static final long FLAG_TOUCH_SOFT_TOKEN = 1 << 4;
    public static final long FLAG_PIN_BASED = 1 << 5;

    public static final String RANGE_SEPARATOR = "..";
    private static final String RANGE_FORMAT = "%s" + RANGE_SEPARATOR + "%s";
    private String authParams;
    private long flags;
    private TokenType tokenType;

    private String description;

    private long validityPeriod;
    /**
     * Long.MAX_VALUE is the default, and toString treats it as not set and leaves the keep-tokens
     * part out.
     */
    private long keepTokens = Long.MAX_VALUE;

    private int minVersion;
    private int maxVersion;
    private boolean allowRetry;

    public String getAuthParams() {
        return authParams;
    }

    /**
     * The PIN flag is not among the checked bits, so flags of 32 alone returns false; a zero mask
     * returns early without testing any bit.
     */
    public boolean hasAnyTokenFlag() {
        if (flags == 0) {
            return false;
        }
        return hasSofToken() || hasPermSofToken() || hasTwsRoToken() || hasApiInfoToken() || hasTouchSoftToken();
    }

    public long getFlags() {
        return flags;
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public String getDescription() {
        return description;
    }

    public long getKeepTokens() {
        return keepTokens;
    }

    public boolean hasSofToken() {
        // Comparing the AND result with the mask means the bit is set whatever other bits hold.
        return (flags & FLAG_SOFT_TOKEN) == FLAG_SOFT_TOKEN;
    }

    public boolean hasPermSofToken() {
        return (flags & FLAG_PERM_SOFT_TOKEN) == FLAG_PERM_SOFT_TOKEN;
    }

    public boolean hasTwsRoToken() {
        return (flags & FLAG_TWS_RO_TOKEN) == FLAG_TWS_RO_TOKEN;
    }

    public boolean hasApiInfoToken() {
        return (flags & FLAG_API_INFO_TOKEN) == FLAG_API_INFO_TOKEN;
    }

    public boolean hasTouchSoftToken() {
        return (flags & FLAG_TOUCH_SOFT_TOKEN) == FLAG_TOUCH_SOFT_TOKEN;
    }

    public boolean isPinBased() {
        return (flags & FLAG_PIN_BASED) == FLAG_PIN_BASED;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public AuthParameters setAuthParams(String authParams) {
        this.authParams = authParams;
        return this;
    }

    public AuthParameters setFlags(long flags) {
        this.flags = flags;
        return this;
    }

    public AuthParameters setTokenType(TokenType tokenType) {
        this.tokenType = tokenType;
        return this;
    }

    public AuthParameters setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
        return this;
    }

    public AuthParameters setDescription(String description) {
        this.description = description;
        return this;
    }

    public AuthParameters setKeepTokens(long keepTokens) {
        this.keepTokens = keepTokens;
        return this;
    }

    public AuthParameters setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    /**
     * Returns false when neither bound is defined or when only the maximum is; with a defined
     * minimum and no maximum the range is open upward. Example: min 3 and max 7 accept 3 through 7
     * inclusive and reject 8.
     */
    public boolean supportsVersion(int version) {
        boolean minUndefined = StringUtils.isUndefined(minVersion);
        if (minUndefined && StringUtils.isUndefined(maxVersion)) {
            return false;
        }
        if (!minUndefined) {
            if (!StringUtils.isUndefined(maxVersion)) {
                if (version < minVersion) {
                    return false;
                }
                return version <= maxVersion;
            }
            return version >= minVersion;
        }
        return false;
    }

    // Parses "min..max"; an empty value or a missing bound becomes Integer.MAX_VALUE
    public AuthParameters parseSupportedVersionRange(String supportedVersionRange) {
        if (StringUtils.isEmpty(supportedVersionRange)) {
            minVersion = Integer.MAX_VALUE;
            maxVersion = Integer.MAX_VALUE;
            return this;
        }
        // StringTokenizer treats each '.' as a separate delimiter character and skips runs of
        // them, so "3..7" yields 3 and 7, "5" yields only a minimum, and tokens after the second
        // are ignored.
        StringTokenizer st = new StringTokenizer(supportedVersionRange, RANGE_SEPARATOR);

        try {
            String minStr = st.hasMoreTokens() ? st.nextToken() : null;
            String maxString = st.hasMoreTokens() ? st.nextToken() : null;
            int min = minStr == null ? Integer.MAX_VALUE : Integer.parseInt(minStr);
            minVersion = min;
            int max = maxString == null ? Integer.MAX_VALUE : Integer.parseInt(maxString);
            maxVersion = max;
        } catch (Exception e) {
            minVersion = Integer.MAX_VALUE;
            maxVersion = Integer.MAX_VALUE;
            logger.error("AuthParameters.supportedVersionRange: failed to parse version range=" + supportedVersionRange, e);
        }
        return this;
    }

    /**
     * Joins the two values with ".."; a null argument is formatted as the text "null".
     */
    public static String formatVersionRange(Integer min, Integer max) {
        return String.format(RANGE_FORMAT, min, max);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (StringUtils.isNotEmpty(authParams)) {
            sb.append("authParams=").append(authParams).append("|");
        }
        // Each set bit adds its name followed by a comma, and one "|" closes the group, e.g. flags
        // 5 gives "hasSofToken,hasTwsRoToken,|".
        if (hasAnyTokenFlag()) {
            if (hasSofToken()) {
                sb.append("hasSofToken").append(",");
            }
            if (hasPermSofToken()) {
                sb.append("hasPermSofToken").append(",");
            }
            if (hasTwsRoToken()) {
                sb.append("hasTwsRoToken").append(",");
            }
            if (hasApiInfoToken()) {
                sb.append("hasApiInfoToken").append(",");
            }
            if (hasTouchSoftToken()) {
                sb.append("hasTouchSoftToken").append(",");
            }
            sb.append("|");
        }
        if (tokenType != null) {
            sb.append("tokenType=" + tokenType);
        }
        if (keepTokens != Long.MAX_VALUE) {
            // Bits 2, 4 and 256 of keepTokens are labelled ST, PST and TST, joined by ";" after a
            // ":"; e.g. keepTokens 6 appends "|keep tokens(6):ST;PST|".
            sb.append("|").append(String.format("keep tokens(%s)", keepTokens));
            StringBuilder build = new StringBuilder();
            if ((keepTokens & 2) == 2) {
                build.append("ST");
            }
            if ((keepTokens & 4) == 4) {
                build.append(build.length() > 0 ? ";" : "").append("PST");
            }
            if ((keepTokens & 256) == 256) {
                build.append(build.length() > 0 ? ";" : "").append("TST");
            }
            sb.append(build.length() > 0 ? ":" : "").append(build).append(build.length() > 0 ? "|" : "");
        }
        if (isPinBased()) {
            sb.append("TST is based on PIN").append("|");
        }
        boolean hasMinVer = !StringUtils.isUndefined(minVersion);
        boolean hasMaxVer = !StringUtils.isUndefined(maxVersion);
        // Only one version form is appended: the full range when both bounds are defined,
        // otherwise the minimum, otherwise the maximum.
        if (hasMinVer && hasMaxVer) {
            sb.append(String.format("versions range[ %s...%s ]", minVersion, maxVersion));
            return sb.toString();
        }
        if (hasMinVer) {
            sb.append(String.format("min version=%s|", minVersion));
            return sb.toString();
        }
        if (hasMaxVer) {
            sb.append(String.format("max version=%s|", maxVersion));
        }
        return sb.toString();
    }

}
