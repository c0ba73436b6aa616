package obtator.trader.common.tag;

/** A tag factory that provides tags by key. */
public interface TagFactory {

	/** Returns a {@link Tag} for the given key.
	 *
	 * @param langTag key of the tag.
	 *
	 * @return the Tag for this key.
	 */
	Tag getTag(String langTag);
}
