/*
 * Each timer run calls evictExcess on the cache passed to the constructor, trimming that cache
 * back toward its capacity.
 */
package jutils.thread;

import jutils.async.CallbackTimerTask;

class CleanupTask extends CallbackTimerTask {
    final TimedMapCache timedMapCache;
    CleanupTask(TimedMapCache timedMapCache) {
        this.timedMapCache = timedMapCache;
    }
    @Override
    public void run() {
        this.timedMapCache.evictExcess();
    }
}
