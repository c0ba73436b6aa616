package obtator.trader.common.document;

/**
 * Define a small subclass that filters text down to digits only.
 */
    class DigitsDocument extends CharFilterDocument {

    	DigitsDocument(final int maxLength, final boolean required) {
    		super(maxLength, required);
    	}

    	@Override
    	protected boolean isAllowedChar(final char c) {
    		// Character.isDigit also accepts non-ASCII digits. The super check narrows the result
    		// to '0'-'9'.
    		return Character.isDigit(c) && super.isAllowedChar(c);
    	}
    }
