/*
 * Static helpers for tokenizing delimited text, parsing numbers leniently, and searching,
 * replacing and splitting any CharSequence. The String-based helpers tokenize with StringTokenizer
 * and return fixed values (an empty collection, 0 or Long.MAX_VALUE) for empty or unparseable
 * input. indexOfRegion is the substring matcher behind indexOf2, contains and replace. split2
 * scans for a single character with indexOf3 and hands other patterns to the regex stream built by
 * findAll. No state is kept, so calls may come in any order.
 */
package jutils;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import mivalia.BaseXMLUtil;

import obtator.jutils.StringUtils;

public class TextUtils {

	public static final String DOT = ".";
	public static final String COMMA = ",";

	/**
	 * As with any StringTokenizer split, consecutive or edge commas yield no empty tokens, so
	 * "a,,b," gives [a, b].
	 */
	public static List<String> splitComma(String value) {
		return split(value, COMMA);
	}

	/**
	 * An empty value gives 0. Any value Long.parseLong rejects, such as "12a" or one past the long
	 * range, gives Long.MAX_VALUE, which a caller cannot tell apart from that number written out.
	 */
	public static long parseLong(String value) {
		try {
			if (!StringUtils.isEmpty(value)) {
				return Long.parseLong(value);
			}
			return 0;
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	public static List<String> split(String value, String s) {
		return split(value,s,false);
	}

	public static List<String> split(String value, String s, boolean escapeXML) {
		List<String> result = new ArrayList<String>();
		if (StringUtils.isEmpty(value)) {
			return result;
		}
		// s is a set of delimiter characters, not a delimiter string: with s = ", " both commas
		// and spaces split. Escaping happens per token after splitting.
		StringTokenizer st = new StringTokenizer(value, s);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (escapeXML) {
				token = BaseXMLUtil.escapeXml(token);
			}
			result.add(token);
		}
		return result;
	}

	public static Set<String> splitToSet(String value, String s, boolean escapeXML) {
		// Tokenizes like split, but the HashSet drops duplicates (compared after escaping) and
		// keeps no order.
		Set<String> result = new HashSet<String>();
		if (StringUtils.isEmpty(value)) {
			return result;
		}
		StringTokenizer st = new StringTokenizer(value, s);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (escapeXML) {
				token = BaseXMLUtil.escapeXml(token);
			}
			result.add(token);
		}
		return result;
	}

	/**
	 * Keeps only digit characters, in order, and at most the first 18, so "12-34x5" parses as
	 * 12345. A 20-digit run keeps its first 18 digits, which always fit in a long. Input with no
	 * digits gives 0.
	 */
	public static long parseDigitsLong(String n) {
		long result = 0;
		if (StringUtils.isNotEmpty(n)) {
			StringBuffer s_n = new StringBuffer();
			for (char c : n.toCharArray()) {
				if (Character.isDigit(c) && (s_n.length() < 18)) {
					s_n.append(c);
				}
			}
			if (s_n.length() > 0) {
				try {
					result = Long.parseLong(s_n.toString());
				} catch (NumberFormatException ex) {
					return Long.MAX_VALUE;
				}
			}
		}
		return result;
	}

	/**
	 * @param str    a search field.
	 * @param ch     a character being searched.
	 * @return       an index of the <code>ch</code> in the <code>str</code>,
	 *               or -1 if the specified character is not found.
	 */
	public static int indexOf4(CharSequence str, char ch) {
		return indexOf3(str, ch, 0);
	}

	/**
	 * Strings go straight to String.indexOf; other sequences are scanned one char at a time from
	 * fromIndex.
	 */
	public static int indexOf3(CharSequence str, char ch, int fromIndex) {
		if (str instanceof String) {
			return ((String) str).indexOf(ch, fromIndex);
		}
		for (int i = fromIndex; i < str.length(); i++) {
			if (ch == str.charAt(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces each non-overlapping occurrence of target from left to right. It returns the same
	 * matrix object when nothing changes and a new StringBuilder otherwise.
	 */
	public static CharSequence replace(CharSequence matrix, CharSequence target, CharSequence replacement) {
		int index = indexOf2(matrix, target);
		if (index < 0) {
			return matrix;
		}
		// nothing to replace when the target equals the replacement
		if (target.length() == replacement.length() && indexOf2(target, replacement) == 0) {
			return matrix;
		}

		int pos = 0;
		StringBuilder sb = new StringBuilder(2 * matrix.length());
		while (index >= 0) {
			sb.append(matrix, pos, index);
			sb.append(replacement);
			pos = index + target.length();
			// An empty target matches at every position, so the next search starts one place
			// further on to keep the loop moving. Replacing "" with "-" in "ab" gives "-a-b-".
			int from = target.length() == 0 ? pos + 1 : pos;
			index = from > matrix.length() ? -1 : indexOfRegion(matrix, 0, matrix.length(), target, 0, target.length(), from);
		}

		// Append rest of the matrix
		sb.append(matrix, pos, matrix.length());
		return sb;
	}

	public static int indexOf2(CharSequence matrix, CharSequence str) {
		return indexOfRegion(matrix, 0, matrix.length(), str, 0, str.length(), 0);
	}

	/**
	 * Matches the target region (targetCount chars from targetOffset) inside the source region
	 * (sourceCount chars from sourceOffset). The result is relative to sourceOffset.
	 */
	public static int indexOfRegion(CharSequence source, int sourceOffset, int sourceCount, CharSequence target,
		int targetOffset, int targetCount, int fromIndex) {
		// Past the end, only an empty target can match, and it matches at sourceCount.
		if (fromIndex >= sourceCount) {
			return (targetCount == 0 ? sourceCount : -1);
		}
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		if (targetCount == 0) {
			return fromIndex;
		}

		char first = target.charAt(targetOffset);
		// max is the last start where the whole target still fits. A target longer than the source
		// leaves the loop unrun, so the result is -1.
		int max = sourceOffset + (sourceCount - targetCount);

		for (int i = sourceOffset + fromIndex; i <= max; i++) {
			// Look for first character.
			if (source.charAt(i) != first) {
				while (++i <= max && source.charAt(i) != first) {
				}
			}

			// Found first character, now look at the rest of target
			if (i <= max) {
				// For source "abcabd" and target "abd", max is 3. The start at 0 fails at 'c', the
				// scan skips to the 'a' at 3, and j reaches end there, giving 3.
				int j = i + 1;
				int end = j + targetCount - 1;
				for (int k = targetOffset + 1; j < end && source.charAt(j) == target.charAt(k); j++, k++) {
				}

				if (j == end) {
					// Found whole string.
					return i - sourceOffset;
				}
			}
		}
		return -1;
	}

	public static CharSequence[] split2(CharSequence matrix, String regex) {
		return split2(matrix, regex, 0);
	}

	public static CharSequence[] split2(CharSequence matrix, String regex, int limit) {
		// The fast path takes a one-char regex that is not a metacharacter, or a backslash
		// followed by a char that is not an ASCII letter or digit, and in both cases not a
		// surrogate. Each ((ch - x) | (y - ch)) < 0 test is true when ch lies outside x..y.
		char ch = 0;
		// fast path: a single non-meta character or an escaped non-alphanumeric character
		if (((regex.length() == 1 && ".$|()[{^?*+\\".indexOf(ch = regex.charAt(0)) == -1) ||
			(regex.length() == 2 && regex.charAt(0) == '\\' && (((ch = regex.charAt(1)) - '0') | ('9' - ch)) < 0 &&
				((ch - 'a') | ('z' - ch)) < 0 && ((ch - 'A') | ('Z' - ch)) < 0)) &&
			(ch < Character.MIN_HIGH_SURROGATE || ch > Character.MAX_LOW_SURROGATE)) {
			int off = 0;
			int next;
			// A positive limit caps the number of parts. Zero drops trailing empty parts, and a
			// negative limit keeps them all. For "a,b,," split on ",", limit 0 gives [a, b] and
			// limit 2 gives [a, "b,,"].
			boolean limited = limit > 0;
			List<CharSequence> list = new ArrayList<CharSequence>();
			while ((next = indexOf3(matrix, ch, off)) != -1) {
				if (!limited || list.size() < limit - 1) {
					list.add(matrix.subSequence(off, next));
					off = next + 1;
				} else {
					// last part takes the rest of the input
					int last = matrix.length();
					list.add(matrix.subSequence(off, last));
					off = last;
					break;
				}
			}
			// No delimiter was found, so the whole input is the only part.
			if (off == 0) {
				return new CharSequence[]{matrix};
			}
			if (!limited || list.size() < limit) {
				list.add(matrix.subSequence(off, matrix.length()));
			}
			int resultSize = list.size();
			if (limit == 0) {
				// drop trailing empty parts
				while (resultSize > 0 && list.get(resultSize - 1).length() == 0) {
					resultSize--;
				}
			}
			CharSequence[] result = new CharSequence[resultSize];
			return list.subList(0, resultSize).toArray(result);
		}
		return splitStream(matrix, regex).toArray(size -> new CharSequence[size]);
	}

	public static Stream<CharSequence> splitStream(CharSequence matrix, String regex) {
		return findAll(matrix, Pattern.compile(regex));
	}

	public static Stream<CharSequence> findAll(CharSequence matrix, Pattern p) {
		// CharBuffer.wrap gives a read-only view over the sequence. The stream is sequential and
		// ordered, and PatternSplitIterator fills it lazily with no size known in advance.
		CharSequence buffer = (matrix instanceof CharBuffer) ? matrix : CharBuffer.wrap(matrix);
		return StreamSupport.stream(
			Spliterators.spliteratorUnknownSize(new PatternSplitIterator(p, buffer),
				Spliterator.ORDERED | Spliterator.NONNULL), false);
	}

	public static CharSequence replaceAll(CharSequence matrix, Pattern pattern,
		Function<CharSequence, CharSequence> replacer) {
		CharSequence sourceCharSequence = (matrix instanceof CharBuffer) ? matrix : CharBuffer.wrap(matrix);

		StringBuilder result = new StringBuilder();
		IndexedSplitIterator sit = new IndexedSplitIterator(pattern, sourceCharSequence);
		// Holds the start of the last replaced match, so a step that reports the same start again
		// is not replaced twice. A negative start, or one at or past the end of the input, gets no
		// replacement.
		int lastMatchEnd = -1;
		while (sit.hasNext()) {
			result.append(sit.next());
			int start = sit.matchStart, end = sit.lastEnd;
			if (start >= 0 && start != lastMatchEnd &&
				start < sourceCharSequence.length() &&
				start <= end) {

				lastMatchEnd = start;

				// Apply replacement function to match sequence
				result.append(replacer.apply(sourceCharSequence.subSequence(start, sit.lastEnd)));
			}
		}
		return result;
	}

	/**
	 * Tests whether this matrix contains the specified str.
	 *
	 * @param s      str to search for
	 * @return     true if this matrix contains str, false otherwise
	 */
	public static boolean contains(CharSequence matrix, CharSequence s) {
		// An empty s is always found, at index 0.
		return indexOf2(matrix, s) >= 0;
	}
}
