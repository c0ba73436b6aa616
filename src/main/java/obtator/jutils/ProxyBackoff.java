/*
 * Records when a proxy failed and how long to wait before using it again. Each object is
 * immutable, and next builds the following attempt with a fresh timestamp.
 */
package obtator.jutils;

import java.net.Proxy;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

class ProxyBackoff {
    /**
     * Delays in milliseconds by attempt index: 2 s doubling up to 256 s, then 300 s for index 8
     * and every later attempt, since next stops at the last index.
     */
    private static final long[] DELAYS={
        TimeUnit.SECONDS.toMillis(2),
        TimeUnit.SECONDS.toMillis(4),
        TimeUnit.SECONDS.toMillis(8),
        TimeUnit.SECONDS.toMillis(16),
        TimeUnit.SECONDS.toMillis(32),
        TimeUnit.SECONDS.toMillis(64),
        TimeUnit.SECONDS.toMillis(128),
        TimeUnit.SECONDS.toMillis(256),
        TimeUnit.SECONDS.toMillis(300), };
    private static final long GRACE_PERIOD=TimeUnit.SECONDS.toMillis(30);
    static final Comparator<ProxyBackoff> ORDER=new ProxyBackoffComparator();

    private final Proxy proxy;
    private final int attempt;
    final long timestamp;

    public Proxy getProxy() { return proxy; }
    public ProxyBackoff(final Proxy proxy) {
        this.proxy=proxy;
        timestamp=System.currentTimeMillis();
        attempt=0;
    }
    private ProxyBackoff(final Proxy proxy,final int attempt) {
        this.proxy=proxy;
        timestamp=System.currentTimeMillis();
        this.attempt=attempt;
    }
    public ProxyBackoff next() { return new ProxyBackoff(proxy,attempt==DELAYS.length-1?attempt:attempt+1); }

    boolean isDelayElapsed() { return System.currentTimeMillis()-timestamp>DELAYS[attempt]; }
    /**
     * A record expires 30 s after its delay ends. For example, attempt 2 counts as elapsed after
     * more than 8000 ms and as expired after more than 38000 ms.
     */
    boolean isExpired() { return System.currentTimeMillis()-timestamp>GRACE_PERIOD+DELAYS[attempt]; }
}
