package obtator.trader.common.tag;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;

/** A link to the {@link Messages} system. The display text can be formatted either with positional arguments
 * ({@link #formatTags}, {@link #formatArgs}) or with named placeholders ({@link #formatWith}). */
public class BundleTag implements Tag {

    /**
     * Matches word-character names in braces. For example, "{qty}" captures "qty".
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{(\\w+)}");
    /**
     * A single static value is shared by all BundleTag instances.
     */
    private static int mode;

    static {
        setMode(101);
    }

    private final String key;

    @Override
	public String getKey() {
		return key;
	}

	public BundleTag(final String localeKey) {
        this.key = localeKey;
    }

    @Override
	public String getDisplayName() {
        // The text is looked up in Messages on every call and is not cached.
        return Messages.get(getKey());
    }

    @Override
	public String translate(final Locale locale) {
        return Messages.get(getKey(), locale);
    }

    @Override
	public boolean hasTranslation() {
		return Messages.has(getKey());
	}

    /** The display text; same as {@link #getDisplayName}. */
    public String getText() {
        return getDisplayName();
    }

    public String text() {
        return getDisplayName();
    }

    public String getTag() {
        return getDisplayName();
    }

    /** Same as {@link #formatArgs}. */
    public String format(final String... args) {
        return formatArgs(args);
    }

    /** Reports the translated text of this tag. */
    @Override
    public String toString() {
        return getDisplayName();
    }

    /** Formats the display text with the display texts of the given tags as positional arguments. */
    public String formatTags(final BundleTag... tags) {
        // An empty tags array passes no arguments to formatArgs.
        String[] args = new String[tags.length];

        for(int i = 0; i < tags.length; i++) {
            args[i] = tags[i].getDisplayName();
        }

        return formatArgs(args);
    }

    /** Replaces each {name} placeholder in the display text with the matching value from the map.
	 * Placeholders without a matching key are left as they are; unused map entries are ignored.
	 */
	public String formatWith(final Map<String, ?> values) {
		Matcher matcher = PLACEHOLDER_PATTERN.matcher(getDisplayName());
		StringBuilder stringBuilder = new StringBuilder();
		while(matcher.find()) {
			String groupString = matcher.group(1);
			// An unmatched placeholder is not replaced, so appendReplacement or appendTail later
			// copies it unchanged.
			if(values.containsKey(groupString))
				matcher.appendReplacement(stringBuilder, Matcher.quoteReplacement(String.valueOf(values.get
						(groupString))));
		}
		matcher.appendTail(stringBuilder);

		String retVal = stringBuilder.toString();

        if(StringUtils.getLocale() == null) {
            // Each call made while StringUtils.getLocale() returns null raises the shared mode by
            // one.
            setMode(getMode() + 1);
        }
		return retVal;
    }

	/** Calls through to {@link StringUtils#format(String, String...)}.  */
	public String formatArgs(final String... args) {
        return StringUtils.format(getDisplayName(), args);
	}

    public static int getSeparator() {
        // Returns '/' (47) only when mode is 0, and 0 otherwise. The mode starts at 101.
        return getMode() == 0 ? '/' : 0;
    }

    public static void setMode(final int mode) {
        BundleTag.mode = mode;
    }

    public static int getMode() {
        return mode;
    }
}
