/*
 * Passes maxLength through to ValidatedTextDocument unchanged. getWidthChar is not final, so a
 * subclass can measure columns in another character.
 */
package obtator.trader.common.document;

/**
 * A validated document whose columns are measured in a width character.
 */
public abstract class WriterFactory extends ValidatedTextDocument {

    public static final char DEFAULT_CHAR = '0';

    protected WriterFactory(final int maxLength) {
        super(maxLength);
    }

    public char getWidthChar() {
        // In this class it always returns '0'.
        return DEFAULT_CHAR;
    }
}
