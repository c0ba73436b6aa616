package jutils;

import java.util.regex.Pattern;

/**
 * Subclass of {@link PatternSplitIterator} that also records the start index
 * of the match that ended the current token
 */
class IndexedSplitIterator extends PatternSplitIterator {
	/**
	 * -1 until the first match; hasNext can move it past skipped empty tokens.
	 */
	int matchStart = -1;
	
	IndexedSplitIterator(Pattern pattern, CharSequence input) {
		super(pattern, input);
	}
	
	@Override
	void advance() {
		super.advance();
		matchStart = matcher.start();
	}
}
