/*
 * Swing label that shows the Messages translation of a key, taken either directly or from a
 * BundleTag. One constructor appends a suffix unchanged after the translation. createIndented adds
 * an empty left border the width of ComponentHelper.DEFAULT_GAP.
 */
package obtator.trader.common.tag;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import obtator.ji18n.Messages;
import obtator.trader.common.ComponentHelper;

/** A label whose text is the translation of a tag key. */
public class TagLabel extends JLabel {

	public TagLabel(final BundleTag tag) {
		this(tag.getKey());
	}

	public TagLabel(final String langTag) {
		super(Messages.get(langTag));
	}

	public TagLabel(final String langTag, final String conditionalSuffix) {
		super(Messages.get(langTag) + conditionalSuffix);
	}

	public static TagLabel createIndented(final String key) {
		TagLabel result = new TagLabel(key);
		result.setBorder(BorderFactory.createEmptyBorder(0, ComponentHelper.DEFAULT_GAP.width, 0, 0));
		return result;
	}

	public static TagLabel createIndented(final BundleTag tag) {
		return createIndented(tag.getKey());
	}
}
