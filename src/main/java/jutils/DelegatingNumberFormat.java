/*
 * Wraps another NumberFormat: formatting and parsing are forwarded to it, while the minimum
 * integer digits reported by this wrapper follow the suppression flag in
 * IntegerDigitsDecimalFormat.
 */
package jutils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class DelegatingNumberFormat extends NumberFormat {
	
	private final NumberFormat delegate;
	private final FieldPosition fieldPosition = new FieldPosition(0);
	
	public DelegatingNumberFormat(NumberFormat fmt) {
		this.delegate = fmt;
	}
	
	@Override
	public int getMinimumIntegerDigits() {
		return IntegerDigitsDecimalFormat.adjustMinIntegerDigits(
				this,
				super.getMinimumIntegerDigits());
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		// The caller's pos is not passed on; the delegate writes field offsets into the wrapper's
		// own fieldPosition.
		return delegate.format(number, toAppendTo, fieldPosition);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		return delegate.format(number, toAppendTo, fieldPosition);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		return delegate.parse(source, parsePosition);
	}
}
