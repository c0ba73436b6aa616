/*
 * Exposes one static int array, returned directly rather than copied.
 */
package obtator.jtscomponents;

/**
 * Markers of the current window flow; none are set on the normal path.
 */
public final class FlowMarkers {
    private static int[] markers;

    private FlowMarkers() {
    }

    /** Null on the normal path. */
    public static int[] current() {
        return markers;
    }
}
