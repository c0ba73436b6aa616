/*
 * Brand colour constants: an accent taken from CssColors as a ColorUIResource, plus two plain warm
 * tones.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

import obtator.jtscomponents.plaf.css.CssColors;

public class BrandColors {

    public static final ColorUIResource ACCENT_COLOR = CssColors.ACCENT;

    public static final Color BRICK_RED = new Color(189, 81, 46);
    public static final Color CLAY = new Color(194, 111, 63);
}
