/*
 * Called with the byte count available after each read (addTimestamp) and with the count consumed
 * (trimTo). getTimestamps then hands over the timestamps of the consumed bytes, once. Offsets in
 * pending count from the start of the unread data, and every method locks this object.
 */
package obtator.jconnection;

import java.util.LinkedList;

/**
 * Keeps one timestamp per read: bytes that were already waiting keep the time they were first
 * seen, newer bytes get the time of the read.
 */
public class ListTimestampBuffer implements TimestampBuffer {
    private LinkedList<NetworkTimestamp> pending = new LinkedList<>();
    private LinkedList<NetworkTimestamp> last;

    @Override
    public synchronized void addTimestamp(int available) {
        long now = System.currentTimeMillis();
        // Only bytes beyond the last known end get an entry. For example, with an entry ending at
        // 100, available 150 adds (now, 150), while available 100 again adds nothing.
        int known = pending.isEmpty() ? 0 : pending.getLast().getEndsAt();
        if (available > known) {
            pending.add(new NetworkTimestamp(now, available));
        }
    }

    @Override
    public synchronized void trimTo(int bytesRead) {
        last = new LinkedList<>();
        // A count of 0 or less leaves pending unchanged and hands out an empty list.
        if (bytesRead <= 0) {
            return;
        }
        while (!pending.isEmpty() && pending.getFirst().getEndsAt() <= bytesRead) {
            last.add(pending.removeFirst());
        }
        // When the consumed range ends inside an entry, a closing entry at bytesRead takes that
        // entry's time, or the current time when nothing is pending. For example, pending
        // (t1,100),(t2,150) and trimTo 120 give last (t1,100),(t2,120), and pending becomes
        // (t2,30).
        if (last.isEmpty() || last.getLast().getEndsAt() < bytesRead) {
            last.add(new NetworkTimestamp(pending.isEmpty() ? System.currentTimeMillis()
                    : pending.getFirst().getCreatedAt(), bytesRead));
        }
        LinkedList<NetworkTimestamp> rest = new LinkedList<>();
        // Remaining ends move down by bytesRead, so they count from the new start of the buffer.
        for (NetworkTimestamp ts : pending) {
            rest.add(new NetworkTimestamp(ts.getCreatedAt(), ts.getEndsAt() - bytesRead));
        }
        pending = rest;
    }

    @Override
    public synchronized LinkedList<NetworkTimestamp> getTimestamps() {
        LinkedList<NetworkTimestamp> result = last;
        // Handed out once; a second call returns null until the next trimTo.
        last = null;
        return result;
    }

    @Override
    public synchronized void clear() {
        pending.clear();
        last = null;
    }
}
