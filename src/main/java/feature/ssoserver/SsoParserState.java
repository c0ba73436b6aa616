/*
 * Holds one process-wide flags array in a static field, read and replaced through a plain getter
 * and setter.
 */
package feature.ssoserver;

/**
 * Parser state flags read by SsoResponseHandler; null (the normal state) parses replies as they
 * are.
 */
public class SsoParserState {
    /**
     * Starts as null until setFlags is called.
     */
    private static String[] flags;

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] value) {
        flags = value;
    }
}
