/*
 * Defines named lightness and opacity adjustments and applies them to colors. COLOR constants hold
 * a signed fraction that becomes a brightness factor of one plus that fraction, and OPACITY
 * constants hold an alpha value. adjustColor returns the input unchanged for zero adjustments, and
 * for opacity changes where translucency is unsupported. Otherwise it computes the result once per
 * color and adjustment pair and keeps it in a static map.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import obtator.jutils.ColorUtils;

public enum ModernColorAdjustment {
    /**
     * DARK and LIGHT carry 0 and leave colors as they are; DARKEN_20 scales brightness by 0.8,
     * LIGHTEN_20 by 1.2.
     */
    DARK(0.0f), DARKEN_10(-0.1f), DARKEN_20(-0.2f), DARKEN_40(-0.4f), DARKEN_60(-0.6f), DARKEN_80(-0.8f),
    LIGHT(0.0f), LIGHTEN_10(0.1f), LIGHTEN_20(0.2f), LIGHTEN_40(0.4f), LIGHTEN_60(0.6f), LIGHTEN_80(0.8f),
    /**
     * Opacity values are alpha levels truncated to int for ColorUtils.withAlpha, so OPACITY_40
     * gives 102; OPACITY_0 is 0 and returns the color untouched.
     */
    OPACITY_0(0, ColorAdjustmentType.OPACITY), OPACITY_5(12.0f, ColorAdjustmentType.OPACITY),
    OPACITY_10(25.0f , ColorAdjustmentType.OPACITY), OPACITY_15(38.0f , ColorAdjustmentType.OPACITY),
    OPACITY_20(51.0f , ColorAdjustmentType.OPACITY), OPACITY_30(76.0f , ColorAdjustmentType.OPACITY),
    OPACITY_40(102.0f , ColorAdjustmentType.OPACITY),  OPACITY_60(153.0f , ColorAdjustmentType.OPACITY),
    OPACITY_80(204.0f , ColorAdjustmentType.OPACITY);

    final float m_colorVariantPercentage;
    final ColorAdjustmentType m_type;
    /**
     * Ordered from unchanged to strongest, in steps of 20%.
     */
    public static ModernColorAdjustment[] DARK_COLOR_VARIANT = {DARK, DARKEN_20, DARKEN_40, DARKEN_60, DARKEN_80};
    public static ModernColorAdjustment[] LIGHT_COLOR_VARIANT = {LIGHT, LIGHTEN_20, LIGHTEN_40, LIGHTEN_60, LIGHTEN_80};

    public float colorVariant() { return m_colorVariantPercentage;}
    public ColorAdjustmentType type() { return m_type;}
    public boolean changeOpacity() { return m_type == ColorAdjustmentType.OPACITY;}

    ModernColorAdjustment(float colorVariantPercentage) {
        this(colorVariantPercentage, ColorAdjustmentType.COLOR);
    }

    ModernColorAdjustment(float colorVariantPercentage, ColorAdjustmentType type) {
        m_colorVariantPercentage = colorVariantPercentage;
        m_type = type;

    }

    private final static Map<AdjustedColorKey, Color> MODIFIED_COLOR_MAP = new HashMap<>();

    /**
     * Returns a lightened or darkened color according to the given factor
     * @param c is the color to lighten
     * @param modernColorAdjustment the color adjustment {@link ModernColorAdjustment}
     * @return a darker or lighter color
     */
    public static Color adjustColor(final Color c, ModernColorAdjustment modernColorAdjustment) {
        // Checked before the zero test, so without translucency any opacity adjustment returns the
        // input color.
        if (modernColorAdjustment.changeOpacity() && !ColorUtils.supportsTranslucency()) {
            return c;
        }
        float colorVariant = modernColorAdjustment.colorVariant();
        if (colorVariant == 0) {
            return c;
        }
        // On a cache miss, opacity adjustments replace the alpha and color adjustments scale the
        // brightness; the result is stored under a key built from both the color and the
        // adjustment.
        AdjustedColorKey key = new AdjustedColorKey(c, modernColorAdjustment);
        Color color = MODIFIED_COLOR_MAP.get(key);
        if (color == null) {
            color = modernColorAdjustment.changeOpacity() ? ColorUtils.withAlpha(c, (int)modernColorAdjustment.colorVariant()) :
                    ColorUtils.scaleBrightness(c, (1 + colorVariant));
            MODIFIED_COLOR_MAP.put(key, color);
        }
        return color;
    }

    enum ColorAdjustmentType {
       OPACITY(1), COLOR(2);
       private final int m_index;
       int index()  {
           return m_index;
       }
       ColorAdjustmentType(int index) {
           m_index = index;
       }
   }
}
