/*
 * Orders cache items by oldest timestamp first and breaks equal timestamps by sort key, so index 0
 * of a sorted list is the next eviction candidate. While the shared CacheEntry state is nonzero,
 * only timestamps are compared.
 */
package jutils.thread;

import java.util.Comparator;

class EntryComparator implements Comparator<CachedItem> {
    @Override
    public int compare(CachedItem o1, CachedItem o2) {
        int stage = CacheEntry.getState();
        long l1 = o1.getTimestamp();
        long l2 = o2.getTimestamp();
        int returnVal = l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        if (stage == 0) {
            if (returnVal < 0) {
                return -1;
            }
            l1 = o1.getTimestamp();
            l2 = o2.getTimestamp();
            returnVal = l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        }
        if (stage == 0) {
            if (returnVal > 0) {
                return 1;
            }
            returnVal = o1.getSortKey().compareTo(o2.getSortKey());
        }
        return returnVal;
    }
}
