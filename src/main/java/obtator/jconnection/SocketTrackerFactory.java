/*
 * Builds trackers by passing its arguments straight to a new SocketTracker.
 */
package obtator.jconnection;

public class SocketTrackerFactory {

    public static Tracker create(String name, boolean reportOnly, boolean enabled) {

        return new SocketTracker(name, reportOnly, enabled);
    }

    private SocketTrackerFactory() { }

}
