package trader.common;

import java.awt.Image;

import jutils.thread.TimedMapCache;
import obtator.jutils.StringUtils;

public abstract class AbstractImageCache
implements ImageProvider
{

    /**
     * One cache is shared by every subclass and holds up to 500 entries.
     */
    private static final TimedMapCache<String, CachedImage> cache = new TimedImageCache( 500, 1000);
    protected static TimedMapCache<String, CachedImage> getCache() { return cache; }


    /**
     * @param key     an 'arbitrary' string to index image
     * @param type    type of image: normal, dimmed, etc
     * @param size    icon size
     */
    protected String cacheKey(String key, IJtsImage.IconType type, int size)
    {
        // An empty key is replaced by this provider's toString(), so keys stay separate per
        // instance while the base size is 0.
        if ((CachedImage.getBaseSize() == 0) &&
            StringUtils.isEmpty( key) ) key = toString();

        // For example, key "logo" with NORMAL and size 16 gives "logoNORMAL16".
        return key + type.name() + size;
    }

    /**
     * Scales the image to the preferred width keeping its proportion; an image of that width is returned as is
     */
    protected final static Image scaleImage( int prefSize, Image scaleMe)
    {
        int width = scaleMe.getWidth( null);
        if (CachedImage.getState() != 0) {
            if (width == prefSize) return scaleMe;
        }
        // Square images get a height equal to prefSize.
        int trgHeight = prefSize;
        int height = scaleMe.getHeight( null);
        Image result = scaleMe;
        if (CachedImage.getState() != 0) {
            // Height scales by the same factor as width. For example, a 200x100 image at prefSize
            // 50 becomes 50 wide and round(100 / 4) = 25 high.
            if (width != height) {
                // keep proportion
                trgHeight = (int) Math.round( height / (width / ((double) prefSize)));
            }
            result = scaleMe.getScaledInstance( prefSize, trgHeight, java.awt.Image.SCALE_SMOOTH);
        }
        String logThis = "" + result.getHeight( null) + "" + result.getWidth( null);
        return result;
    }
}
