/*
 * Creates SLogging.Warning exceptions, typed as Exception, with or without the extra flag that the
 * second constructor takes.
 */
package obtator.jutils;

public class WarningFactory {
    private WarningFactory() {
    }

    public static Exception createWarning(String text) {
        return new SLogging.Warning(text);
    }

    public static Exception createWarning(String text, boolean flag) {
        return new SLogging.Warning(text, flag);
    }
}
