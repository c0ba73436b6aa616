/*
 * Builds the CachedImageIcon once, when the class is initialized, and hands out its image on every
 * call.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.CachedImageIcon;

/**
 * The splash image "splash_default".
 */
public final class DefaultSplashImage {

    private static final CachedImageIcon IMAGE = new CachedImageIcon("splash_default");

    private DefaultSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
