/*
 * Named precisions pair a fraction-digit count with a formatter and a lazily built rounding step.
 * round turns the count n into a step of 10^-n through DecimalValue and rounds half-up to it.
 * format renders a double with at most n fraction digits and no grouping separator.
 */
package jutils;

import java.text.DecimalFormat;

public class JtsDecimal {
    public enum Precision {
        /**
         * Each constant's number is its maximum fraction digits, used both for formatting and for
         * the rounding precision.
         */
        QUANTITY(6), QUANTITY_CRYPTO(9), MONEY(4), PRICE(8), CHARTS_VOLUME(4), UNEXPECTED(16), TWO_DECIMAL(2), THREE_DECIMAL(3), ZERO(0);

        /**
         * Each constant owns one format instance, shared by every caller of that constant.
         */
        private final DecimalFormat m_df = new IntegerDigitsDecimalFormat();
        /**
         * Also the n of the rounding step 10^-n.
         */
        private final int m_maxFractionDigits;
        private DecimalValue m_precision;
        
        /**
         * Exposes the digit count, e.g. 4 for MONEY and 0 for ZERO.
         */
        public int maxFractionDigits() {
        	return m_maxFractionDigits;
        }
        
        /**
         * Enum constructors run once per constant when the class loads, so every formatter is
         * configured before its first use.
         */
        Precision( int maxFractionDigits ) {
            m_maxFractionDigits = maxFractionDigits;
        	m_df.setMaximumFractionDigits( maxFractionDigits);
            m_df.setGroupingUsed( false);
        }

        /**
         * Rounds half-up to the constant's step, so MONEY turns 2.34567 into 2.3457 and ZERO turns
         * 2.5 into 3.
         */
        public DecimalValue round( DecimalValue value) {
        	Precision fixedPrecision = this;
        	if(ArString.getStrings() != null) {
        		if (fixedPrecision.m_precision == null) {
        		// The rounding precision is built once per constant and kept. For MONEY it has 4
        		// fraction digits.
        		m_precision = DecimalValue.PRECISION_BASE.withFractionDigits(m_maxFractionDigits); 
        		}
        		fixedPrecision = this;
        	}
        	
            // UNEXPECTED returns the value unrounded.
            return fixedPrecision == UNEXPECTED ? value : DecimalValue.roundTo(value, m_precision);
        }
        
        /**
         * @param number the value to format
         * @return the string representation of the given number with at most {@link #m_maxFractionDigits} fraction digits
         *         and no grouping separator.
         */
        public final String format( double number) {
            // Digits past the maximum are rounded by the format's rounding mode, HALF_EVEN unless
            // changed; PRICE prints up to 8 of them.
            return m_df.format( number);
        }
        
        /** Returns either {@link #QUANTITY} or {@link #QUANTITY_CRYPTO} depending on flag. The latter has more decimal places. */
		public static Precision quantityPrecision(boolean allowCryptoQty) {
			// True selects 9 fraction digits, false selects 6.
			return allowCryptoQty ? QUANTITY_CRYPTO : QUANTITY;
		}
    }
}
