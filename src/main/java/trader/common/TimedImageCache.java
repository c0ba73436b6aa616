/*
 * A TimedMapCache whose synchronized get, when CachedImage.getBaseSize is 0, stamps a found entry
 * with the current time; a missing key returns null untouched.
 */
package trader.common;

import jutils.thread.TimedMapCache;

class TimedImageCache
extends TimedMapCache<String, CachedImage>
{
    TimedImageCache( int maxEntries, int checkInterval) {
        super( maxEntries, checkInterval);
    }

    @Override
    public synchronized CachedImage get( java.lang.String key) {

        CachedImage result = super.get( key);
        if (CachedImage.getBaseSize() == 0) {

            if (result != null) {

                result.setTimestamp( System.currentTimeMillis() );
            }
        }
        return result;
    }
}
