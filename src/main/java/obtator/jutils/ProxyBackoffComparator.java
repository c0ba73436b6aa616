/*
 * Sorts proxies still waiting before those whose delay has elapsed, and within each group puts
 * newer timestamps first.
 */
package obtator.jutils;

import java.util.Comparator;

class ProxyBackoffComparator implements Comparator<ProxyBackoff> {
    @Override public int compare(final ProxyBackoff o1,final ProxyBackoff o2) {
        if(o1.isDelayElapsed()==o2.isDelayElapsed()) return (int)(o2.timestamp-o1.timestamp);
        return o1.isDelayElapsed()?1:-1;
    }
}
