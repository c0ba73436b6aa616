/*
 * Builds a one-line description of the FIX version, the compressed begin string and the heartbeat
 * and test request types for the diagnostics log.
 */
package obtator.jfix;

/**
 * What the client speaks of FIX, for the diagnostics log.
 */
public final class FixInfo {

    private FixInfo() {
    }

    public static String describe() {
        // Throwaway messages are built with a null argument only to read their type.
        return "FIX " + FixMessageBase.FIX_VERSION + " (compressed: " + FixMessageBase.COMP_BEGIN_STRING_FIELD
                + "), heartbeat " + new HeartBeatMessage(null).readType() + ", test request "
                + new TestRequestMessage(null).readType();
    }
}
