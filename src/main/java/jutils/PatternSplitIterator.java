/*
 * Splits a character sequence around regex matches, one piece per next call, finding pieces lazily
 * in hasNext. Empty pieces between matches are counted and handed out as "", empty pieces after
 * the last non-empty one are dropped, and an empty input yields a single "". For "a,,b" split on
 * "," it yields a, "", b; for "a,," only a.
 */
package jutils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link Iterator} over the pieces of an input split around the matches of a pattern
 */
class PatternSplitIterator implements Iterator<CharSequence> {
	final Pattern pattern;
	final CharSequence input;
	Matcher matcher;
	int lastEnd;
	CharSequence nextToken;
	int pendingEmpty;
	
	PatternSplitIterator(Pattern pattern, CharSequence input) {
		this.pattern = pattern;
		this.input = input;
	}
	
	@Override
	public CharSequence next() {
		if (!hasNext())
			throw new NoSuchElementException();
		if (pendingEmpty != 0) {
			pendingEmpty--;
			return "";
		} else {
			CharSequence lastToken = nextToken;
			nextToken = null;
			return lastToken;
		}
	}
	
	@Override
	public boolean hasNext() {
		if (matcher == null) {
			matcher = pattern.matcher(input);
			// The matcher is built on the first hasNext call, so construction does no regex work.
			this.pendingEmpty = (input.length() == 0 ? 1 : 0);
		}
		if (nextToken != null || pendingEmpty > 0)
			return true;
		if (lastEnd == input.length())
			return false;
		while (true) {
			if (!matcher.find()) {
				nextToken = input.subSequence(lastEnd, input.length());
				lastEnd = input.length();
				if (nextToken.length() != 0)
					return true;
				// Trailing empty pieces counted before this point are discarded.
				pendingEmpty = 0;
				nextToken = null;
				return false;
			}
			advance();
			if (nextToken.length() != 0)
				return true;
			// empty tokens are counted and handed out as "" before the next non-empty one
			if (lastEnd > 0)
				pendingEmpty++;
		}
	}
	
	void advance() {
		nextToken = input.subSequence(lastEnd, matcher.start());
		lastEnd = matcher.end();
	}
}
