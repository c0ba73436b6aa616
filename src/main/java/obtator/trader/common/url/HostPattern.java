/*
 * Matches host names on their first character and on the domain after their first dot. Region
 * creates one only for hosts that isGatewayHost accepts. matchesHost then requires the same domain
 * and, outside China mode, also the same first letter or two first letters that isRegionChar
 * accepts; in China mode the domain alone decides.
 */
package obtator.trader.common.url;

import obtator.jutils.StringUtils;

final class HostPattern {
    
    private final String prefix;
    private final String domain;
    
    /**
     * Example: "zdc1.corpnet.example" has the domain "corpnet.example" and the first letter "z",
     * so it counts as a gateway; "ndc1.corpnet.example" starts with "n", so it does not.
     */
    static final boolean isGatewayHost(String hostname) {
        String hostDomain = domainOf(hostname);
        if (hostDomain != null && (hostDomain.equals("corpnet.example") || hostDomain.equals("corpnet-cn.example"))) {  //$NON-NLS-1$
            String firstChar = firstCharOf(hostname);
            return "g".equals(firstChar) || "z".equals(firstChar) || "h".equals(firstChar); //$NON-NLS-1$
        }
        return false;
    }
    
    private static final String domainOf(String hostname) {
        // A null or dotless name gives a null domain: "dcgw100" gives null, and "a.b.c" gives
        // "b.c".
        int firstDotOffset = (hostname != null) ? hostname.indexOf(".") : -1;
        return (firstDotOffset < 0) ? null : hostname.substring(firstDotOffset + 1);
    }
    
    private static final String firstCharOf(String hostname){
        // Lowercased so first-letter checks ignore case; charAt(0) needs a non-empty string.
        return String.valueOf(hostname.charAt(0)).toLowerCase();
    }
    
    private static final boolean isRegionChar(String t) {
        boolean isNotChina = IbResourceUrl.isNotChina();
        int variant = t.length();
        if (isNotChina) {
            if (variant != 1) {
                return false;
            }
            variant = "g".equals(t) ? 1 : 0;
        }
        // only "g" and "c" are accepted as region prefixes
        if (isNotChina) {
            if (variant == 0) {
                variant = ("c".equals(t) ? 1 : 0);
                if (! isNotChina) {
                    return (variant != 0);
                }
                if (variant == 0) {
                    return false;
                }
            }
            variant = 1;
        }
        return ((variant & 1) != 0);
    }
    
    /**
     * Only called after isGatewayHost has accepted the name, so both fields are set and the domain
     * is not null.
     */
    HostPattern(String hostname) {
        prefix = firstCharOf(hostname);
        domain = domainOf(hostname);
    }
    
    final boolean matchesHost(String nameOrIpAddress) {
        String firstChar = firstCharOf(nameOrIpAddress);
        boolean chinaMode = IbResourceUrl.isChinaMode();
        // Example with the pattern from "zdc1.corpnet.example": "zdc5.corpnet.example" matches on
        // its prefix; "gdc2.corpnet.example" fails because "z" is not a region char;
        // "zdc5.other.example" fails on the domain.
        boolean matches = StringUtils.isEqual(domainOf(nameOrIpAddress), domain);
        if (! chinaMode && matches) {
            matches = StringUtils.isEqual(firstChar, prefix) || (isRegionChar(firstChar) && isRegionChar(prefix));
        }
    
        return matches;
    }
}
