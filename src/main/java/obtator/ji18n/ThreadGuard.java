/*
 * Holds one volatile boolean shared across threads; setTripped writes it, and isTripped and
 * isClear give opposite views of it.
 */
package obtator.ji18n;

/**
 * Shared flag read by the i18n classes; it stays clear in normal operation.
 */
final class ThreadGuard {

    private static volatile boolean tripped;

    private ThreadGuard() {
    }

    static boolean isTripped() {
        return tripped;
    }

    static boolean isClear() {
        return !tripped;
    }

    static void setTripped(boolean value) {
        tripped = value;
    }
}
