/*
 * Supplies the five band colours of a GradientLabelUI by scaling one base colour. The factors are
 * 1.2 at the top, 1.1 and 1.0 in the middle, 0.9 at the bottom, and 0.75 for the shadow.
 */
package obtator.jtable.basic.ui3d;

import java.awt.Color;

import obtator.jutils.ColorUtils;

/**
 * Gradient label UI whose bands shade the label background from light at the top to dark at the
 * bottom.
 */
public class Label3dUI extends GradientLabelUI {

    @Override
    protected Color topColor(Color c) {
        return ColorUtils.scaleBrightness(c, 1.2f);
    }

    @Override
    protected Color upperMidColor(Color c) {
        return ColorUtils.scaleBrightness(c, 1.1f);
    }

    @Override
    protected Color lowerMidColor(Color c) {
        return c;
    }

    @Override
    protected Color bottomColor(Color c) {
        return ColorUtils.scaleBrightness(c, 0.9f);
    }

    @Override
    protected Color shadowColor(Color c) {
        return ColorUtils.scaleBrightness(c, 0.75f);
    }
}
