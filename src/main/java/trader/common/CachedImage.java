/*
 * Holds either an ImageIcon or an Image, leaving the other null, together with a timestamp that
 * starts at construction and can be moved by setTimestamp from the same package. A static state
 * shared by all instances drives getBaseSize.
 */
package trader.common;

import java.awt.Image;

import javax.swing.ImageIcon;

import jutils.thread.CachedItem;
import obtator.jutils.StringUtils;

public class CachedImage
implements CachedItem
{

    private static int state;

    private long timestamp;

    private final ImageIcon icon;
    public ImageIcon getIcon() { return icon; }

    private final Image image;
    public Image getImage() { return image; }

    @Override
    public Comparable getSortKey() { return CachedImage.getBaseSize() == 0 ?
            (icon == null ? image.toString() : icon.toString() ) :
            image.toString(); }

    @Override
    public long getTimestamp() { return timestamp; }

    /**
     * Nothing to free here; both references are final and left to garbage collection.
     */
    @Override
    public void release() {

    }

    public CachedImage( ImageIcon icon ) {

        int baseSize = getBaseSize();
        this.icon = icon;
        timestamp = System.currentTimeMillis();
        image = null;
        if (StringUtils.getFlags() == null) {
            setState( baseSize + 1);
        }
    }

    public CachedImage( Image image ) {

        int currentState = getState();
        this.image = image;
        timestamp = System.currentTimeMillis();
        icon = null;
        if (currentState == 0) {
            StringUtils.setFlags( new String[1]);
        }
    }

    final void setTimestamp( long timestamp ) { this.timestamp = timestamp; }



    public static void setState( int state ) { CachedImage.state = state; }

    public static int getState() { return state; }

    /**
     * Derived from state rather than stored: 72 while state is 0 and 0 for any other value, so the
     * static block's setState(15) at class load switches it from 72 to 0.
     */
    public static int getBaseSize() {

        if (getState() == 0)
            return 72;
        return 0;
    }

    static {
        if (getBaseSize() != 0) setState( 15);
    }
}
