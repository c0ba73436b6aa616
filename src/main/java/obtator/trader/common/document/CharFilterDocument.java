/*
 * Accepts a character only if it is absent from the forbidden set and lies between space and DEL
 * (0x7F), by overriding the base class's isAllowedChar check. Constructors chain to one private
 * constructor that passes the limit, case mode, required and bounded flags to the superclass and
 * copies the forbidden characters. Factory methods choose bounded, upper-case or start-anchored
 * variants.
 */
package obtator.trader.common.document;

import java.util.HashSet;
import java.util.Set;

/**
 * A document that accepts only printable ASCII characters which are not in its set of forbidden characters.
 */
public class CharFilterDocument extends ValidatedTextDocument {

	/**
	 * Passed to create, this yields a StartAnchoredDocument limited to one character.
	 */
	public final static int NO_LIMIT = -1;

	private static final char[] EMPTY_CHARS = {};
	/**
	 * Control characters such as tab and newline fall below this and are rejected.
	 */
	private static final char MIN_PRINTABLE = ' ';
	/**
	 * Exclusive bound: 0x7F passes, while 'é' (0xE9) is rejected.
	 */
	private static final char MAX_ASCII_LIMIT = '\u0080';

	private final Set<Character> forbiddenChars;

	public CharFilterDocument() {
		this(0, false);
	}

	public boolean isDetached() {
		return getCurrentWriter() == null;
	}

	public CharFilterDocument(final int maxCharacters, final boolean required) {
		this(maxCharacters, autoCaseMode, required, EMPTY_CHARS);
	}

	public CharFilterDocument(final int maxCharacters, final boolean required, final char[] forbiddenChars) {
		this(maxCharacters, autoCaseMode, required, forbiddenChars);
	}

	CharFilterDocument(final int maxCharacters, final CaseMode caseMode, final boolean required,
			final char[] forbiddenChars) {
		this(maxCharacters, caseMode, required, forbiddenChars, false);
	}

	private CharFilterDocument(final int maxCharacters, final CaseMode caseMode, final boolean required,
			final char[] forbiddenChars, final boolean bounded) {

		super(maxCharacters, caseMode, required, bounded);

		// Duplicate characters collapse into one entry.
		this.forbiddenChars = new HashSet<>(forbiddenChars.length);
		for (int i = 0; i < forbiddenChars.length; i++) {
			this.forbiddenChars.add(forbiddenChars[i]);
		}
	}

	public static CharFilterDocument createBounded(final int maxCharacters) {
		return new CharFilterDocument(maxCharacters, autoCaseMode, false, EMPTY_CHARS, true);
	}

	/**
	 * Unlike the no-argument constructor, this uses upper-case mode.
	 */
	public static CharFilterDocument createDefault() {
		return create(0, EMPTY_CHARS);
	}

	public static CharFilterDocument create(final int maxCharacters, final char[] forbiddenChars) {
		return maxCharacters == NO_LIMIT
				? new StartAnchoredDocument(1, upperCaseMode, false, forbiddenChars)
				: new CharFilterDocument(maxCharacters, upperCaseMode, false, forbiddenChars);
	}

	@Override
	protected boolean isAllowedChar(final char character) {
		// With forbidden {'/'}: 'A' passes, '/' fails on the set, '\n' fails on the lower bound.
		return !forbiddenChars.contains(character) &&
				character >= MIN_PRINTABLE &&
				character < MAX_ASCII_LIMIT;
	}

}
