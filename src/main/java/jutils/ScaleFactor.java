/*
 * Immutable pair of horizontal and vertical UI scale factors.
 */
package jutils;

/**
 * Horizontal and vertical scale of the UI relative to its base size.
 */
public class ScaleFactor {
    private final float x;
    private final float y;

    public ScaleFactor(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /** The overall factor; sizes follow the horizontal scale, as the splash screen's do. */
    public float getFactor() {
        // Returns x, so a 1.5 by 2.0 scale reports 1.5.
        return x;
    }
}
