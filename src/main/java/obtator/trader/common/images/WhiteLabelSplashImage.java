/*
 * Keeps one CachedImageIcon for "splash_white_label", built once when the class loads, and returns
 * its Image to every caller.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.CachedImageIcon;

/**
 * The splash image "splash_white_label".
 */
public final class WhiteLabelSplashImage {

    private static final CachedImageIcon IMAGE = new CachedImageIcon("splash_white_label");

    private WhiteLabelSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
