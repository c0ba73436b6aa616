/*
 * Immutable wrapper around BigDecimal with two named non-number constants whose value is null.
 * Rounding and step building pass the non-numbers through unchanged, and toString prints either
 * the plain decimal or the constant's name.
 */
package jutils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An exact decimal number, or one of the two non-numbers NAN and INFINITY.
 */
public final class DecimalValue {
    public static final DecimalValue NAN = new DecimalValue(null, "NaN");
    public static final DecimalValue INFINITY = new DecimalValue(null, "Infinity");
    /** Step of one whole unit; withFractionDigits(n) gives the step 10^-n. */
    public static final DecimalValue PRECISION_BASE = new DecimalValue(BigDecimal.ONE, null);

    private final BigDecimal value;
    private final String name;

    private DecimalValue(BigDecimal value, String name) {
        this.value = value;
        this.name = name;
    }

    public static DecimalValue valueOf(BigDecimal value) {
        return new DecimalValue(value, null);
    }

    public DecimalValue withFractionDigits(int digits) {
        // movePointLeft shifts the decimal point, so 1 with 4 digits becomes 0.0001; non-numbers
        // return themselves.
        return value == null ? this : new DecimalValue(value.movePointLeft(digits), null);
    }

    /**
     * Rounds value half-up to a multiple of precision; non-numbers and a missing precision give
     * value unchanged.
     */
    public static DecimalValue roundTo(DecimalValue value, DecimalValue precision) {
        // A zero step would divide by zero, so it also leaves the value as it is.
        if (value.value == null || precision == null || precision.value == null || precision.value.signum() == 0) {
            return value;
        }
        // Division to scale 0 counts whole steps: 2.34567 over 0.0001 is 23456.7, rounded to 23457
        // steps, which times 0.0001 gives 2.3457.
        BigDecimal steps = value.value.divide(precision.value, 0, RoundingMode.HALF_UP);
        return new DecimalValue(steps.multiply(precision.value), null);
    }

    @Override
    public String toString() {
        // toPlainString avoids exponent notation, printing 0.0001 rather than 1E-4.
        return value == null ? name : value.toPlainString();
    }
}
