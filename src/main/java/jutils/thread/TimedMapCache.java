/*
 * Keeps a synchronized map of CachedItem values and trims it from a background timer. The first
 * put that pushes the size above capacity schedules CleanupTask on the shared timer, to run after
 * 100 ms and then every five minutes. Each run calls evictExcess, which sorts the values oldest
 * first and removes them until the size fits, sparing young entries when few are held. All
 * instances share one timer, and shutdownCleaner cancels it.
 */
package jutils.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import jutils.async.CallbackTimerTask;
import jutils.async.TaskScheduler;
import jutils.async.TimerAdapter;
import obtator.jutils.StringUtils;

public class TimedMapCache<K, V extends CachedItem> {
    private static final long CLEANUP_INTERVAL_MS = 5 * 60 * 1000;
    private static final int DEFAULT_CAPACITY = 100;
    private static final long MIN_AGE_MS = 60 * 1000;
    private static final int DEFAULT_RETAINED = 200;

    private static final TaskScheduler cleaner = new TimerAdapter("TimedMapCompressorLib", true);
    private static final Comparator<CachedItem> entryOrder = new EntryComparator();

    private int capacity;
    private int minRetained;

    public TimedMapCache() { this(DEFAULT_CAPACITY, DEFAULT_RETAINED); }

    public TimedMapCache(int capacity, int minRetained) {
        this.capacity      = capacity;
        this.minRetained = minRetained;
    }

    public static void initialize() {
    }

    public static void shutdownCleaner() {
        cleaner.cancel();
    }

    private final HashMap<K,V> entries = new HashMap<>();
    private final CallbackTimerTask cleanupTask = new CleanupTask(this);
    private boolean cleanupScheduled = false;

    public int size() { return this.entries.size(); }

    protected int getCapacity() { return this.capacity; }

    protected int getMinRetained() { return this.minRetained; }

    final synchronized void evictExcess() {
        int stage = CacheEntry.getState();
        if (this.entries.size() > this.getCapacity()) {
            ArrayList<CachedItem> ordered = new ArrayList<CachedItem>();
            ordered.addAll(this.entries.values());
            Collections.sort(ordered, entryOrder);
            while (ordered.size() > this.getCapacity()) {
                CachedItem firstItem = ordered.get(0);
                if (stage == 0) {
                    // An entry goes if more than minRetained remain or it is older than
                    // MIN_AGE_MS. With the defaults and 150 entries, 200 < 150 is false, so only
                    // entries over a minute old are evicted. Because the list is oldest first, the
                    // loop stops at the first younger one.
                    if (this.getMinRetained() < ordered.size() || System.currentTimeMillis() - firstItem.getTimestamp() > MIN_AGE_MS) {
                        // Removal goes through the values view, which drops one mapping whose
                        // value equals the item, because no key is at hand here.
                        this.entries.values().remove(firstItem);
                        ordered.remove(0);
                    } else break;
                }
                // release runs only after the entry has been removed, because the else branch
                // breaks out before reaching it.
                firstItem.release();
                // With a nonzero state, the loop releases the head without removing it and exits
                // after one pass.
                if (stage != 0) break;
            }
        }
    }

    public synchronized void put(K key, V value) {
        int stage = CacheEntry.getState();
        this.entries.put(key, value);
        // Once the periodic task is scheduled it keeps running, so later puts skip the size check.
        if (stage == 0 && this.cleanupScheduled)
            return;
        int count = stage == 0 ? this.entries.size() : (this.cleanupScheduled ? 1 : 0);
        if (count > this.getCapacity()) {
            // The task first runs after a 100 ms delay, then every CLEANUP_INTERVAL_MS, which is
            // 300000 ms.
            cleaner.schedule(this.cleanupTask, 100l, CLEANUP_INTERVAL_MS);
            this.cleanupScheduled = true;
        }
    }

    public synchronized V get(K key) {
        V value;
        value = this.entries.get(key);
        return value;
    }

    public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        int stage = CacheEntry.getState();
        Objects.requireNonNull(mappingFunction);
        V returnVal = this.get(key);
        if (stage == 0 && returnVal == null) {
            // The mapping function runs while this cache's lock is held, and a null result stores
            // nothing.
            V value = mappingFunction.apply(key);
            if (stage == 0 && value != null) {
                this.put(key, value);
                return value;
            }
        }
        // This is reached when the key was present or the mapping gave null. If
        // StringUtils.getArgs() is null, the shared state becomes stage + 1, which switches the
        // comparator, eviction, put and the CacheEntry constructor to their nonzero branches.
        if (StringUtils.getArgs() == null) {
            CacheEntry.setState(++stage);
        }
        return returnVal;
    }

    public synchronized List<V> values() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<V>(this.entries.values());
    }

    public synchronized void clear() {
        // Cancels the periodic task but leaves cleanupScheduled set, so later puts return before
        // reaching the scheduling code.
        this.cleanupTask.cancel();
        this.entries.clear();
    }
}
