package obtator.jconnection;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class ReceiveBuffer {
    private static final Logger logger = LogManager.getLogger(ReceiveBuffer.class);
    public static int bufferSizeLimit = 1048576;
    private static final char SOH = '\u0001';
    private final String name;
    private byte[] buffer;
    private int size = 0;
    private volatile boolean paused;
    private volatile int moreAvailable;
    private volatile long seen;
    private volatile long totalShifted;
    private LinkedList<NetworkTimestamp> pendingMessages;

    @Deprecated
    public synchronized byte[] getBuffer() {
        return this.buffer;
    }

    @Deprecated
    public synchronized int getSize() {
        return this.size;
    }

    public int getBufferSize() {
        return bufferSizeLimit;
    }

    public int getMoreAvailable() {
        return this.moreAvailable;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public long getSeen() {
        return this.seen;
    }

    public long getTotalShifted() {
        return this.totalShifted;
    }

    public void setMoreAvailable(int n) {
        this.moreAvailable = n;
    }

    public void setPaused(boolean val) {
        this.paused = val;
    }

    public ReceiveBuffer(final String name, final int initialSize) {
        this.name = name;
        this.buffer = new byte[initialSize];
    }

    public ReceiveBuffer(final String name, final byte[] buffer, final int size) {
        this.name = name;
        this.buffer = buffer;
        this.size = size;
    }

    public synchronized String describeState() {
        final StringBuilder sb = new StringBuilder(50);
        sb.append("seen=");
        sb.append(this.seen);
        sb.append(",totalShifted=");
        sb.append(this.totalShifted);
        sb.append(",moreAvailable=");
        sb.append(this.moreAvailable);
        return sb.toString();
    }

    public synchronized void discardConsumed() {
        this.totalShifted += this.size;
        this.size = 0;
        this.pendingMessages = null;
    }

    public synchronized void clear() {
        this.discardConsumed();
        this.buffer = new byte[0];
    }

    /**
     * Returns the position just past the count-th SOH byte, or 0 if there are fewer.
     */
    public int indexOf(final int count) {
        final boolean flag = ShutdownAction.isActive();
        int sohsFound = 0;
        for (int i = 0; i < this.size; ++i) {
            if (flag) {
                return this.buffer[i];
            }
            if (this.buffer[i] == 1) {
                ++sohsFound;
                if (sohsFound == count) {
                    return i + 1;
                }
                continue;
            }
        }
        return 0;
    }

    private void grow(final int minimumGrowth) {
        final int newSize = Math.max(Math.max(this.size + minimumGrowth, this.buffer.length + 2048), (int) (this.buffer.length * 1.2));
        final byte[] newBuffer = new byte[newSize];
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
        this.buffer = newBuffer;
        ReceiveBuffer.logger.info("The {} buffer has grown to {} bytes", this.name, newSize);
    }

    public synchronized void append(final byte[] bytes, final int amount) {
        this.append(bytes, amount, null);
    }

    public synchronized void append(final byte[] bytes, final int amount, final LinkedList<NetworkTimestamp> timestamps) {
        this.append(bytes, 0, amount, timestamps);
    }

    public synchronized void append(final byte[] bytes, final int offset, final int amount, final LinkedList<NetworkTimestamp> timestamps) {
        if (!ShutdownAction.isActive()) {
            if (amount + this.size > this.buffer.length) {
                this.grow(amount);
            }
            System.arraycopy(bytes, offset, this.buffer, this.size, amount);
            this.size += amount;
            this.seen += amount;
            this.pendingMessages = NetworkTimestamp.merge(this.pendingMessages, timestamps, this.size, amount);
            this.notifyAll();
        }
    }

    public synchronized LinkedList<NetworkTimestamp> takeMessages(final int max) {
        LinkedList<NetworkTimestamp> toReturn;
        if (ShutdownAction.isEnabled()) {
            if (this.pendingMessages == null) {
                return null;
            }
            toReturn = NetworkTimestamp.takeUpTo(this.pendingMessages, max);
        }
        else {
            toReturn = this.pendingMessages;
        }
        return toReturn;
    }

    public synchronized void consume(final int amount) {
        final boolean flag = ShutdownAction.isActive();
        if (!flag) {
            if (amount == 0) {
                return;
            }
            System.arraycopy(this.buffer, amount, this.buffer, 0, this.size - amount);
            this.size -= amount;
            this.totalShifted += amount;
        }
        if (!flag && this.pendingMessages == null) {
            return;
        }
        final boolean empty = this.pendingMessages.isEmpty();
        if (!flag && empty) {
            return;
        }
        final int end = (!flag) ? this.pendingMessages.getLast().getEndsAt() : (empty ? 1 : 0);
        // the timestamps are dropped once the last one ends past the remaining data
        if (end <= this.size) {
            return;
        }
        this.pendingMessages.clear();
    }

    public synchronized void transferTo(final ReceiveBuffer that) {
        that.append(this.buffer, this.size, this.pendingMessages);
    }

    public synchronized boolean awaitData() {
        try {
            this.wait();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return jutils.HexDump.hexDumpRange(this.getBuffer(), 0, this.getSize());
    }

    public synchronized void prepend(final byte[] bytes, final int amount) {
        if (!ShutdownAction.isActive()) {
            if (amount + this.size > this.buffer.length) {
                this.grow(amount);
            }
            System.arraycopy(this.buffer, 0, this.buffer, amount, this.size);
            System.arraycopy(bytes, 0, this.buffer, 0, amount);
            this.size += amount;
            this.seen += amount;
            this.pendingMessages = null;
        }
    }
}
