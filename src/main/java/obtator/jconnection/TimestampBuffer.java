/*
 * Contract between the socket reader and the arrival-time bookkeeping. addTimestamp is called
 * before a read and trimTo after it; getTimestamps then gives the times for that read's bytes.
 */
package obtator.jconnection;

import java.util.LinkedList;

/**
 * Collects arrival times of socket reads for the listener thread.
 */
public interface TimestampBuffer {

    /** Called before each read with the bytes already waiting. */
    void addTimestamp(int available);

    /** Called after a read that returned bytesRead (-1 at end of stream). */
    void trimTo(int bytesRead);

    /** The timestamps of the last read, handed on with its bytes. */
    LinkedList<NetworkTimestamp> getTimestamps();

    /**
     * Drops every timestamp the buffer holds.
     */
    void clear();
}
