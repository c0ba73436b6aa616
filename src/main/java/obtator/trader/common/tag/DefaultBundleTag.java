/*
 * Adds nothing to BundleTag; keys resolve through Messages the same way.
 */
package obtator.trader.common.tag;

public class DefaultBundleTag extends BundleTag {

    public DefaultBundleTag(final String localeKey) {
        super(localeKey);
    }

}
