/*
 * Substitutes tokens through a fixed sequence of regex replaceAll passes, one pattern at a time.
 * Both methods skip the scan when ThreadGuard reports tripped, and both handle null or empty input
 * without touching the patterns.
 */
package obtator.ji18n;

import obtator.jutils.StringUtils;

class BrandReplacerImpl implements BrandReplacer {

    @Override
    public String replaceNames(String value) {
        // While tripped, every value comes back unchanged, with its tokens still in place.
        if (ThreadGuard.isTripped()) {
            return value;
        }
        if (StringUtils.isEmpty(value)) {
            return value;
        }

        // For example, "%SHORT_PRODNAME%" is not matched here, because an underscore and not a
        // percent sign comes before PRODNAME. The later pass turns it into PRODUCT_SHORT.
        value = PRODUCT_PATTERN.matcher(value).replaceAll(PRODUCT_FULL);
        value = COMPANY_PATTERN.matcher(value).replaceAll(COMPANY_FULL);
        value = SHORT_PRODUCT_PATTERN.matcher(value).replaceAll(PRODUCT_SHORT);
        value = SHORT_COMPANY_PATTERN.matcher(value).replaceAll(COMPANY_SHORT);
        value = COMPANY_PATTERN.matcher(value).replaceAll(COMPANY_SHORT);  // be sure that all remaining %COMPNAME% go to the short company name too!
        value = MARKETPLACE_PATTERN.matcher(value).replaceAll(MARKETPLACE);

        return value;
    }

    @Override
    public boolean containsName(String value) {
        // While tripped, the answer rests only on emptiness: true for null or empty input, and
        // false for anything else, tokens or not.
        if (ThreadGuard.isTripped()) {
            return StringUtils.isEmpty(value);
        }
        // Otherwise, null or empty input gives false, and any one of the five tokens found as a
        // substring gives true.
        return StringUtils.isEmpty(value)
                ? false
                : value.contains(PRODUCT_PATTERN.pattern()) ||
                value.contains(COMPANY_PATTERN.pattern()) ||
                value.contains(SHORT_PRODUCT_PATTERN.pattern()) ||
                value.contains(SHORT_COMPANY_PATTERN.pattern()) ||
                value.contains(MARKETPLACE_PATTERN.pattern());
    }

}
