/*
 * Keeps one CachedImageIcon for "splash_gateway", built once when the class loads, and returns its
 * Image to every caller.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.CachedImageIcon;

/**
 * The splash image "splash_gateway".
 */
public final class GatewaySplashImage {

    private static final CachedImageIcon IMAGE = new CachedImageIcon("splash_gateway");

    private GatewaySplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
