/*
 * Contract for cache entries: timestamp and sort key order eviction, and release is the cleanup
 * hook after removal.
 */
package jutils.thread;

/**
 * A value kept by TimedMapCache: entries are evicted oldest timestamp first, ties ordered by sort key.
 */
public interface CachedItem {
    Comparable getSortKey();

    long getTimestamp();

    /** Called once the item has left the cache. */
    void release();
}
