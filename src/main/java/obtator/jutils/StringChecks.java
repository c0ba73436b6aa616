/*
 * Thin wrappers over StringUtils for emptiness and equality, plus a test of the port range.
 */
package obtator.jutils;

/**
 * Checks for proxy settings.
 */
public class StringChecks {

    private StringChecks() {
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean areEqual(String a, String b) {
        return StringUtils.isEqual(a, b);
    }

    public static boolean isValidPort(int port) {
        // Accepts 0 through 65535, the unsigned 16-bit range. Negative and larger values fail.
        return port >= 0 && port <= 0xFFFF;
    }
}
