/*
 * One image in several renderings. Implementers supply the abstract accessors, and the defaults
 * derive the rollover, pressed, default and title-bar forms from the alt, dimmed and plain ones.
 * Because it extends IJtsImage, IconType is in scope for implementers.
 */
package trader.common;

import java.awt.Image;

import javax.swing.Icon;

/**
 * A named image in its forms: plain, dimmed, alternative, large and at a size. Its resources are
 * found next to this type, under images/.
 */
public interface ImageProvider extends IJtsImage {

    Icon getIcon();

    Icon getIcon(int size);

    Image getImage();

    Image getImage(int size);

    Icon getDimmedIcon();

    Icon getDimmedIcon(int size);

    Icon getAltIcon();

    Icon getAltIcon(int size);

    Image getLargeImage();

    Image createLargeImage();

    ImageProvider getFallback();

    Image getSizedImage(int width);

    Image getScaledImage(int size, float scale);

    Image getAlphaImage();

    void setScale(double scale);

    /** The icon a button shows under the mouse. */
    default Icon getRolloverIcon() {
        return getAltIcon();
    }

    /** The icon a button shows while pressed. */
    default Icon getPressedIcon() {
        return getDimmedIcon();
    }

    /**
     * Same as getIcon, so overriding getIcon also changes this, unless this method is overridden
     * as well.
     */
    default Icon getDefaultIcon() {
        return getIcon();
    }

    /** The image for a window's title bar. */
    default Image getIconImage() {
        return getImage();
    }
}
