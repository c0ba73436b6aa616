/*
 * Exposes the FIX field separator outside the message classes.
 */
package obtator.jfix;

/**
 * FIX constants shared outside the message classes.
 */
public final class FixConstants {
    public static final char SOH = FixMessageBase.SOH;

    private FixConstants() {
    }
}
