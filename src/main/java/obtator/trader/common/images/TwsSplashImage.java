/*
 * Keeps one CachedImageIcon for "splash_tws", built once when the class loads, and returns its
 * Image to every caller.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.CachedImageIcon;

/**
 * The splash image "splash_tws".
 */
public final class TwsSplashImage {

    private static final CachedImageIcon IMAGE = new CachedImageIcon("splash_tws");

    private TwsSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
