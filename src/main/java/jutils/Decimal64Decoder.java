package jutils;

import java.math.BigDecimal;

public class Decimal64Decoder
{   
    // Bit masks for BID decoding
    private static final long signBit = 0x8000000000000000L;
    /**
     * The NaN test must run first, because every NaN pattern also contains the infinity bits.
     */
    private static final long nanMask = 0x7C00000000000000L;
    private static final long infinityMask = 0x7800000000000000L;
    private static final long mixedFormFlag = 0x6000000000000000L;
    private static final long maxCoefficient = 0x001FFFFFFFFFFFFFL;
    private static final long shortCoefficientMask = 0x0007FFFFFFFFFFFFL;
    private static final long implicitLeadingBit = 0x0020000000000000L;
    private static final long shortExponentMask = 0x1FF8000000000000L;
    private static final long exponentMask = 0x7FE0000000000000L;
    private static final int exponentBias = 398;

    /**
     * Converts a 64-bit long value to a Decimal64 object.
     * 
     * @param bits A long value in IEEE Decimal64 Binary Integer Decimal (BID) format
     * @return A DecimalValue representing the Decimal64 value
     */
    public static DecimalValue decode(final long bits)
    {
        // Check for NaN
        if ((bits & nanMask) == nanMask)
        {
            return DecimalValue.NAN;
        }
        
        // Check for Infinity
        if ((bits & infinityMask) == infinityMask)
        {
            // The sign bit is not read here, so negative infinity also returns INFINITY.
            return DecimalValue.INFINITY;
        }
        
        // Check sign bit (0 = positive, 1 = negative)
        final boolean isNegative = (bits & signBit) != 0;
        
        // When the two bits after the sign bit are both set, the exponent is shifted
        // and the coefficient carries an implicit leading bit
        final boolean isMixedForm = (bits & mixedFormFlag) == mixedFormFlag;
        
        long coefficient;
        long exponent;
        
        if (isMixedForm)
        {
            // Coefficient in the low 51 bits plus the implicit bit, exponent in bits 51 to 60
            coefficient = (bits & shortCoefficientMask) | implicitLeadingBit;
            // Same as (bits & shortExponentMask) >>> 51; the 0x3FF mask keeps 10 bits.
            exponent = (bits >>> 51) & 0x3FF;
        }
        else
        {
            // Coefficient in the low 53 bits, exponent in bits 53 to 62
            coefficient = bits & maxCoefficient;
            exponent = (bits & exponentMask) >>> 53;
        }
        
        // Calculate actual exponent (exponent is stored with a bias of 398)
        final int unbiasedExponent = (int)(exponent - exponentBias);
        
        // Create BigDecimal with coefficient and adjust scale
        BigDecimal result = new BigDecimal(coefficient).scaleByPowerOfTen(unbiasedExponent);
        
        // Apply sign
        if (isNegative)
        {
            // BigDecimal has no negative zero, so -0 and +0 decode alike.
            result = result.negate();
        }
            
        return DecimalValue.valueOf( result );
    }
}
