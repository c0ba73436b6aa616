package obtator.trader.common.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * StartAnchoredDocument inserts all text at the beginning of the document. Its {@link
 * #insertString} method ignores the requested position.
 */
class StartAnchoredDocument extends CharFilterDocument {

	StartAnchoredDocument(final int maxCharacters, final CaseMode caseMode, final boolean required,
			final char[] forbiddenChars) {

		super(maxCharacters, caseMode, required, forbiddenChars);
	}

	/**
	 * Modify insertion offset to '0' using super.
	 *
	 * @see ValidatedTextDocument#insertString(int, String, javax.swing.text.AttributeSet)
	 */
	@Override
	public void insertString(final int offset, final String s, final AttributeSet a)
			throws BadLocationException {

		// The requested offset is discarded, so each insert goes before the existing text. For
		// example, inserting "A" then "B" gives "BA" when the limit allows two characters.
		super.insertString(0, s, a);
	}
}
