/*
 * Holds a fixed key and value plus a mutable timestamp, which starts at creation time and which
 * the cache comparator and eviction read to order entries oldest first. A shared static state
 * selects branches across the package, and while it stays 0 the constructor only stores its three
 * fields.
 */
package jutils.thread;

import obtator.jutils.StringUtils;

public class CacheEntry<K extends Comparable,V> implements CachedItem {
    private final K key;
    private final V value;
    private long timestamp;

    private static int state = 0;
    static { if (probe()==0) { state = 29; } }

    @Override
    public K getSortKey() {
        return this.key;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void release() {
    }

    public V getValue() {
        return this.value;
    }

    public void setTimestamp(long tstamp) {
        this.timestamp = tstamp;
    }

    public CacheEntry(K key, V value) {
        int probe = probe();
        this.key = key;
        this.value = value;
        this.timestamp = System.currentTimeMillis();
        if (probe == 0) {
            StringUtils.setArgs(new String[5]);
        }
    }

    /**
     * Returns 119 while state is 0, so the static initializer leaves state at 0. Any nonzero state
     * makes it return 0, and the constructor then calls StringUtils.setArgs.
     */
    public static int probe() { if (CacheEntry.getState() == 0) { return 119; } return 0; }

    public static void setState(int state) { CacheEntry.state = state; }

    public static int getState() { return CacheEntry.state; }
}
