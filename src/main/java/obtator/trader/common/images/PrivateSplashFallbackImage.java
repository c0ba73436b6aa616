/*
 * Keeps one CachedImageIcon for "splash_private", built once when the class loads, and returns its
 * Image to every caller.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.CachedImageIcon;

/**
 * The splash image "splash_private".
 */
public final class PrivateSplashFallbackImage {

    private static final CachedImageIcon IMAGE = new CachedImageIcon("splash_private");

    private PrivateSplashFallbackImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
