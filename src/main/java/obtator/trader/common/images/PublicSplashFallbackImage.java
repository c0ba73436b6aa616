/*
 * Keeps one CachedImageIcon for "splash_public", built once when the class loads, and returns its
 * Image to every caller.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.CachedImageIcon;

/**
 * The splash image "splash_public".
 */
public final class PublicSplashFallbackImage {

    private static final CachedImageIcon IMAGE = new CachedImageIcon("splash_public");

    private PublicSplashFallbackImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
