/*
 * Timestamp buffer that records nothing, for readers that do not need arrival times.
 */
package obtator.jconnection;

import java.util.LinkedList;

/**
 * Keeps no timestamps.
 */
public class NullTimestampBuffer implements TimestampBuffer {

    @Override
    public void addTimestamp(int available) {
    }

    @Override
    public void trimTo(int bytesRead) {
    }

    @Override
    public LinkedList<NetworkTimestamp> getTimestamps() {
        // Callers must accept null; NetworkTimestamp.merge returns its pending list unchanged for
        // it.
        return null;
    }

    @Override
    public void clear() {
    }
}
