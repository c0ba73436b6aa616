/*
 * Holds a static string array that the certificate dialogs read.
 */
package obtator.jconnection.ssl;

/**
 * Settings of the certificate dialogs; getValues is non-null while sized fonts are in use.
 */
final class Registry {
    /**
     * Starts as an empty array and nothing here reassigns it, so getValues never returns null.
     */
    private static String[] values = new String[0];

    private Registry() {
    }

    static String[] getValues() {
        return values;
    }
}
