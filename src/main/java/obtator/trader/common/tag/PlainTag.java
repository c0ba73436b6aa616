/*
 * Shows its key with underscores as spaces, so order_book displays as order book, and always
 * reports a translation.
 */
package obtator.trader.common.tag;

public class PlainTag implements Tag {
    private final String key;

    @Override
	public String getKey() {
    	return key;
    }

    @Override
	public String getDisplayName() {
        return key.replace('_', ' ');
    }

    @Override
	public boolean hasTranslation() {
    	return true;
    }

	public PlainTag(final String localKey) {
	    this.key = localKey;
	}
}
