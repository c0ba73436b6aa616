/*
 * Lays out children horizontally and passes the given Runnable to a click listener. When
 * gradientEnabled is set, it paints a two-part background beneath its normal painting. The base
 * color is the nearest opaque background: the left half is a darkened or brightened version of it,
 * and the right half blends back to the base. The constructor registers a toolkit-wide
 * mouse-motion listener, which stays registered until destroy() is called.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import obtator.jutils.ColorUtils;
import obtator.trader.common.Destroyable;

class GradientPanel extends JPanel implements Destroyable
{
    private static final double SHADE_RATIO = 0.85;
    private static final double HIGHLIGHT_WIDTH = 2.0;
    boolean gradientEnabled = false;


    public GradientPanel( Runnable r) {
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS));
        setOpaque( false);
        setBorder( BorderFactory.createEmptyBorder());
        addMouseListener(new RunOnClickListener(this, r));
        Toolkit.getDefaultToolkit().addAWTEventListener
                (globalListener, java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }



    /**
     * Uses this panel's own background only when it is opaque, and otherwise the nearest opaque
     * ancestor's. Because the constructor makes the panel non-opaque, the color normally comes
     * from a parent.
     */
    private Color getEffectiveBackground() {
        Color c = isOpaque() ? getBackground() : null;
        Component parent = this;
        while ( null == c) {
            if ( null == parent)
                return c;
            parent = parent.getParent();
            c = parent.isOpaque() ? parent.getBackground() : null;
        }
        return c;
    } // ==> end: private method



    @Override
    protected void paintComponent( Graphics g)
    {
        if ( gradientEnabled) {
            Graphics2D g2d = ( Graphics2D) g;
            Color src, dst;
            src = getEffectiveBackground();

            dst = isLight( src) ? darken( src)
                    : ColorUtils.brightenWithin( src, 50, 0xff);
            paintGradient( g2d, dst, getEffectiveBackground());
        }
        // Runs after the gradient. Since the panel is non-opaque, the inherited painting does not
        // fill the background over it.
        super.paintComponent( g);
    } // ==> end: protected override method



    /**
     * Returns a darker version of the given color.
     *
     * @param color the original color
     * @return a new color with 20 subtracted from each component, not below 0
     */
    public static Color darken( Color color) {
        return new Color(
                Math.max(0, color.getRed() - 20),
                Math.max(0, color.getGreen() - 20),
                Math.max(0, color.getBlue() - 20));
    }


    private void paintGradient( Graphics2D g2d,
            Color dst, Color src)
    {
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Integer halving: for width 101, half is 50, so the flat fill covers x 0 to 51 and the
        // gradient spans x 51 to 101.
        int half = getWidth()/2;

        g2d.setColor( dst);
        g2d.fillRect( 0, 0, getWidth() - half, getHeight());
        g2d.setPaint( new GradientPaint( this.getWidth() - half, 0,
                dst, this.getWidth(), 0, src));
        g2d.fillRect( getWidth() - half, 0,
                getWidth(), getHeight());
    }



    /**
     * Weighted luminance in 0..1: gray 128 gives about 0.502 and counts as light, while gray 127
     * gives about 0.498 and counts as dark.
     */
    private static boolean isLight( final Color color) {
        double luminance = (0.299 * color.getRed() +
                0.587 * color.getGreen() +
                0.114 * color.getBlue()) / 255;

        return luminance > 0.5;
    }

    /**
     * Initialized before the constructor body runs, so it is already set when the constructor
     * registers it.
     */
    private final AWTEventListener globalListener = new OutsideClickListener(this);

    /**
     * Call when the panel is discarded; otherwise the toolkit keeps this listener registered.
     */
    public void destroy() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(globalListener);
    }

}
