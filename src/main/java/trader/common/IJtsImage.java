/*
 * Carries only the nested IconType enum, which image providers and caches use to tell rendering
 * kinds apart.
 */
package trader.common;

/**
 * Image kinds of the image caches.
 */
public interface IJtsImage {

    /**
     * How image should be rendered
     */
    enum IconType
    {
        /**
         * The constant names become part of image cache keys, so renaming one changes every key built
         * with it.
         */
        NORMAL,
        DIMMED,
        IMAGE
    }
}
