/*
 * Observer of raw socket reads that can report when nothing fresh has arrived.
 */
package obtator.jconnection;

/**
 * Watches the bytes read from a socket.
 */
public interface Tracker {

    void accept(byte[] buf, int numRead);

    void reportIfStale();
}
