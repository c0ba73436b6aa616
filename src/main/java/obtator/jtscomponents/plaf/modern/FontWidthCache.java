package obtator.jtscomponents.plaf.modern;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import obtator.Dimens;

/** A cache for the text widths of the N letter. */
public class FontWidthCache {
    private static final String sampleText = "N";
    private static JLabel sampleLabel = new JLabel();
    /**
     * Keyed by Font, so each distinct family, style and size is measured only once.
     */
    private static Map<Font, Integer> widthCache = new HashMap<>();

    /** Calculates the width of a font.
     * @param fontSize the size of the font
     * @param scaleFactor possibility to scale the result
     * @return the scaled width to the font size
     */
    public static int getScaledWidth(int fontSize, double scaleFactor) {
        return getScaledWidth(new Font(ModernFonts.getFontFamily(), Font.PLAIN, fontSize), scaleFactor);
    }

    /** Calculates the width of a font.
     * @param font the font to measure the width from
     * @param scaleFactor possibility to scale the result
     * @return the scaled width to the font size
     */
    public static int getScaledWidth(Font font, double scaleFactor) {
        if (font==null) {
            font = new Font(ModernFonts.getFontFamily(), Font.PLAIN, Dimens.getDefaultFontSize());
        }
        Integer width = widthCache.get(font);
        if (width==null) {
            width = measureSampleWidth(font);
            widthCache.put(font, width);
        }
        return (int)(scaleFactor * width);
    }

    /**
     * Measures through one shared label's font metrics.
     */
    protected static int measureSampleWidth(Font font) {
        return sampleLabel.getFontMetrics(font).stringWidth(sampleText);
    }
}
