/*
 * Thin static wrappers over StringUtils, plus two integer tests.
 */
package obtator.jutils;

/**
 * Null-safe value tests used by the authentication tokens.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    /**
     * Passes straight through to StringUtils.isEqual.
     */
    public static boolean isEqual(Object a, Object b) {
        return StringUtils.isEqual(a, b);
    }

    /** A positive number counts as set; 0 means none. */
    public static boolean isSet(int value) {
        // Negative values also count as unset; for example, -1 gives false.
        return value > 0;
    }

    /** True when value is an Integer equal to expected; null gives false. */
    public static boolean equalsSafe(Object value, int expected) {
        // Any other type fails, so a Long 5 compared with 5 gives false.
        return value instanceof Integer && ((Integer) value).intValue() == expected;
    }
}
