/*
 * Records when each run of received bytes arrived and the buffer position where that run ends, so
 * arrival times can travel with the bytes. merge appends a new read's timestamps to a pending list
 * and turns their chunk-relative ends into buffer positions. takeUpTo splits the list at a
 * consumer's cut and rebases what is left. Both methods work on the same pending list, so each
 * takeUpTo must match bytes actually removed from the front of the buffer.
 */
package obtator.jconnection;

import java.util.LinkedList;

/**
 * When a run of received bytes arrived, and where that run ends in its buffer.
 */
public class NetworkTimestamp {
    private final long createdAt;
    /**
     * Not final, because takeUpTo shifts the remaining entries down by the number of bytes it cut.
     */
    private int endsAt;

    public NetworkTimestamp(long createdAt, int endsAt) {
        this.createdAt = createdAt;
        this.endsAt = endsAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getEndsAt() {
        return endsAt;
    }

    /**
     * Appends the timestamps of a chunk of amount bytes that now ends at size in the buffer. Their
     * chunk-relative ends become buffer positions.
     */
    public static LinkedList<NetworkTimestamp> merge(LinkedList<NetworkTimestamp> pending,
            LinkedList<NetworkTimestamp> timestamps, int size, int amount) {
        // Nothing to add gives back pending unchanged, which can be null.
        if (timestamps == null || timestamps.isEmpty()) {
            return pending;
        }
        LinkedList<NetworkTimestamp> result = pending != null ? pending : new LinkedList<>();
        // The chunk occupies buffer positions from size minus amount up to size; for example, size
        // 100 and amount 30 give start 70.
        int start = size - amount;
        for (NetworkTimestamp ts : timestamps) {
            // An end past the chunk is clamped to its size: with start 70 and amount 30, an end of
            // 10 becomes 80 and an end of 50 becomes 100.
            result.add(new NetworkTimestamp(ts.createdAt, start + Math.min(ts.endsAt, amount)));
        }
        return result;
    }

    /**
     * Removes and returns the timestamps of the first max bytes; the rest move down by max.
     */
    public static LinkedList<NetworkTimestamp> takeUpTo(LinkedList<NetworkTimestamp> pending, int max) {
        LinkedList<NetworkTimestamp> taken = new LinkedList<>();
        // Example: pending ends 40 and 90, max 60; the run ending at 40 is taken, then the 90 run
        // straddles the cut and is taken again ending at 60, and it stays pending as 30.
        while (!pending.isEmpty() && pending.getFirst().endsAt <= max) {
            taken.add(pending.removeFirst());
        }
        if (!pending.isEmpty()) {
            // the run that straddles the cut also covers the taken bytes
            taken.add(new NetworkTimestamp(pending.getFirst().createdAt, max));
        }
        // Only entries still pending are rebased; entries already taken keep their positions.
        for (NetworkTimestamp ts : pending) {
            ts.endsAt -= max;
        }
        return taken;
    }

    @Override
    public String toString() {
        return createdAt + "@" + endsAt;
    }
}
