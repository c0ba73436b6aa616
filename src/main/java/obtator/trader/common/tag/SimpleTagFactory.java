/*
 * Wraps every requested key in a new PlainTag, without caching.
 */
package obtator.trader.common.tag;

class SimpleTagFactory implements TagFactory {

    @Override
    public Tag getTag(String langTag) {
        return new PlainTag(langTag);
    }
}
