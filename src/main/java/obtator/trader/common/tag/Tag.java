package obtator.trader.common.tag;

import java.util.Locale;

public interface Tag {

	/** A key that identifies this description. */
	String getKey();

	/** Returns the text to display for this tag. */
	String getDisplayName();

	/** Returns the text for the given locale. By default this is the value of {@link #getDisplayName}. */
	default String translate(final Locale locale) {
		// The default ignores the locale; BundleTag overrides this with a locale-specific lookup.
		return getDisplayName();
	}

	/** Whether a translation is available for this {@link Tag}. */
	boolean hasTranslation();
}
