/*
 * Checks each typed character with isAllowedChar and the whole resulting text with
 * isAcceptableText.
 */
package obtator.trader.common.document;

/**
 * A numeric document: digits, a leading minus and, with decimals, one decimal point.
 */
class IoHandle extends WriterFactory {

    private final boolean decimals;

    IoHandle(final int maxLength, final boolean decimals) {
        super(maxLength);
        this.decimals = decimals;
    }

    IoHandle(final boolean decimals) {
        this(0, decimals);
    }

    @Override
    protected boolean isAllowedChar(final char c) {
        // A single character can pass here even when its position is wrong; the regex below
        // rejects it.
        return ('0' <= c && c <= '9') || c == '-' || (decimals && c == '.');
    }

    @Override
    protected boolean isAcceptableText(final String text) {
        // Unfinished entries such as "-", "." or "-12." match when decimals is on; "1-2" and
        // "1.2.3" never match.
        return text.isEmpty() || text.matches(decimals ? "-?\\d*\\.?\\d*" : "-?\\d*");
    }
}
