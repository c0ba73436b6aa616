/*
 * Derives new java.awt.Color values from existing ones by per-channel arithmetic, compares colors
 * by Manhattan RGB distance, channel gaps or weighted luminance, and formats them as hex strings.
 * Many methods feed others: the alpha and brightness blends and contrastAgainst all end in
 * blendWeighted, isDistinguishable and isDark rest on luminance, and pickVariant tries the
 * inverted color when a supplied test reports a clash. Three static maps memoize contrast
 * variants, blends and similarity results, and no method here removes entries.
 * applyAlphaPolicyWith combines a flag read once at class initialization with a live query of
 * screen translucency support.
 */
package obtator.jutils;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import obtator.jsetting.JtsSettings;

/** Color manipulation helpers. */
public class ColorUtils
{
    /** RGB distance threshold for detecting similar colors. */
    public static final int RGB_DISTANCE_THRESHOLD = 192;
    /** Luminance difference threshold for detecting similar grays. */
    public static final int LUMA_DIFFERENCE_THRESHOLD = 90;

    private static final String PAD_DIGIT = "0";
    private static final String HEX_PREFIX = "#";
    /**
     * Splits single channel values in contrastVariant and luminance in isDark and contrastAgainst
     * into a low and a high half.
     */
    private static final int MID_CHANNEL = 128;

    /** Cache for contrast variants. */
    private static final transient HashMap<Color, Color> variantCache = new HashMap<>();
    /** Cache for color similarity computations. */
    private static final Map<List<Color>, Boolean> similarityCache = new ConcurrentHashMap<>(64);
    /** Cache for color blending operations. */
    private static final Map<List<Object>, Color> blendCache = new ConcurrentHashMap<>(64);

    private ColorUtils()
    {
    }

    /**
     * Brightens each channel by an amount that shrinks as the channel approaches the upper bound.
     */
    public static Color brightenWithin(Color color, int threshold, int upperBound)
    {
        return new Color(
                brightenChannel(color.getRed(), threshold, upperBound),
                brightenChannel(color.getGreen(), threshold, upperBound),
                brightenChannel(color.getBlue(), threshold, upperBound));
    }

    /**
     * Darkens a color by a fixed amount relative to full intensity.
     */
    public static Color clampToMidRange(Color color)
    {
        // Full channels stay at 255 and low ones collapse toward 0: a channel of 100 loses 120 -
        // 47 = 73 and becomes 27.
        return darkenWithin(color, 120, 255);
    }

    /**
     * Darkens each channel by an amount that shrinks as the channel approaches the upper bound.
     */
    public static Color darkenWithin(Color color, int threshold, int upperBound)
    {
        return new Color(
                darkenChannel(color.getRed(), threshold, upperBound),
                darkenChannel(color.getGreen(), threshold, upperBound),
                darkenChannel(color.getBlue(), threshold, upperBound));
    }

    /**
     * Returns the inverted RGB representation of the provided color.
     */
    public static Color invert(Color color)
    {
        int sr = color.getRed();
        int sg = color.getGreen();
        int sb = color.getBlue();

        // The three-argument constructor makes the result fully opaque, so any input alpha is
        // dropped.
        return new Color(255 - sr, 255 - sg, 255 - sb);
    }

    /**
     * Returns a copy of the color with the supplied alpha applied.
     */
    public static Color withAlpha(Color color, int alpha)
    {
        // An alpha outside 0..255 makes the Color constructor throw IllegalArgumentException.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    private static int brightenChannel(int value, int threshold, int upperBound)
    {
        // Integer division runs after the multiply, so the boost shrinks with value/upperBound:
        // with threshold 120 and upperBound 255, value 0 becomes 120, value 128 becomes 128 + (120
        // - 60) = 188, and 255 stays 255.
        int boosted = value + (threshold - value * threshold / upperBound);
        return clampChannel(boosted);
    }

    private static int darkenChannel(int value, int threshold, int upperBound)
    {
        // With threshold 120 and upperBound 255, value 128 drops by 60 to 68, value 255 is
        // unchanged, and value 0 reaches -120 before clampChannel lifts it to 0.
        int lowered = value - (threshold - value * threshold / upperBound);
        return clampChannel(lowered);
    }

    /**
     * Produces a darker shade of the given color by scaling each RGB channel by 0.5.
     */
    public static Color shadeHalf(Color base)
    {
        // The cast truncates, so 255 becomes 127; alpha is not carried over.
        return new Color(
                (int) (base.getRed() * 0.5),
                (int) (base.getGreen() * 0.5),
                (int) (base.getBlue() * 0.5));
    }

    /**
     * Brightens a color by a fixed amount relative to full intensity.
     */
    public static Color ensureMinimumLight(Color color)
    {
        // Dark channels gain the most: 0 becomes 120, 128 becomes 188, 255 stays 255.
        return brightenWithin(color, 120, 255);
    }

    /**
     * Calculates an averaged blend between two colors.
     */
    public static Color averageColor(Color a, Color b)
    {
        // Integer division truncates, so averaging 255 and 0 gives 127; the result is opaque.
        return new Color(
                (a.getRed() + b.getRed()) / 2,
                (a.getGreen() + b.getGreen()) / 2,
                (a.getBlue() + b.getBlue()) / 2);
    }

    /**
     * Multiplies the red, green and blue components by the supplied factor.
     */
    public static Color scaleBrightness(Color color, float factor)
    {
        // Only the upward branch needs the 255 cap, e.g. 200 times 1.5 gives 300 and is capped; a
        // factor of exactly 1.0 takes the lower branch, whose 0 floor matters only for negative
        // factors. Alpha is dropped in both branches.
        if (factor > 1.0)
        {
            return new Color(
                    Math.min((int) (color.getRed() * factor), 255),
                    Math.min((int) (color.getGreen() * factor), 255),
                    Math.min((int) (color.getBlue() * factor), 255));
        }

        return new Color(
                Math.max((int) (color.getRed() * factor), 0),
                Math.max((int) (color.getGreen() * factor), 0),
                Math.max((int) (color.getBlue() * factor), 0));
    }

    /**
     * Returns a color with increased contrast based on the provided base.
     *
     * @param background base color
     * @return contrasted variant
     */
    public static Color contrastVariant(Color background)
    {
        // Color.equals compares the packed ARGB value, so inputs differing only in alpha are
        // cached separately. The read runs outside the lock, which only serializes computing and
        // storing, so two callers missing together both compute and the later put stores an equal
        // color.
        Color cached = variantCache.get(background);
        if (cached == null)
        {
            synchronized (variantCache)
            {
                int r = background.getRed();
                int g = background.getGreen();
                int b = background.getBlue();
                // Low channels rise by 96 and high ones fall by 96, keeping every result within
                // 32..223 so the constructor never rejects it; (30, 200, 128) becomes (126, 104,
                // 32).
                cached = new Color(
                        r < MID_CHANNEL ? r + 96 : r - 96,
                        g < MID_CHANNEL ? g + 96 : g - 96,
                        b < MID_CHANNEL ? b + 96 : b - 96, 255);
                variantCache.put(background, cached);
            }
        }
        return cached;
    }

    /**
     * Blends two colors using the provided weight.
     */
    public static Color blendWeighted(Color first, Color second, float weight)
    {
        // The list compares elements in order, so equal colors and an equal boxed weight reuse the
        // cached blend, while swapped colors form a different key.
        List<Object> key = Arrays.asList(first, second, weight);
        Color cached = blendCache.get(key);
        if (cached == null)
        {
            // getRGBComponents returns red, green, blue and alpha as floats in 0..1, hence four
            // slots.
            float[] a = first.getRGBComponents(null);
            float[] b = second.getRGBComponents(null);
            float[] mixed = new float[4];
            for (int i = 0; i < mixed.length; i++)
            {
                // Weight 0 keeps the first color, 1 gives the second, and 0.25 turns reds of 1.0
                // and 0.0 into 0.75; a weight outside 0..1 can push a component out of range,
                // which the float constructor rejects.
                mixed[i] = a[i] * (1 - weight) + b[i] * weight;
            }
            // The mixed alpha in slot 3 is ignored, so every blend is opaque.
            cached = new Color(mixed[0], mixed[1], mixed[2]);
            // Get and put are separate calls, so concurrent misses on one key may each compute;
            // the stored results are equal.
            blendCache.put(key, cached);
        }
        return cached;
    }

    /**
     * Blends two colors based on the alpha channel of the second color.
     */
    public static Color blendByAlpha(Color base, Color blend)
    {
        // Alpha 255 gives weight 1 and yields the blend's RGB; alpha 0 yields the base as an
        // opaque color.
        float weight = blend.getAlpha() / 255.0f;
        return blendWeighted(base, blend, weight);
    }

    /**
     * Blends two colors based on the brightness of the first color.
     */
    public static Color blendByBrightness(Color base, Color blend)
    {
        // Weight falls as the base brightens: black gives 1, white gives 0, and a base averaging
        // 51 gives 0.8.
        float weight = (255 - (base.getRed() + base.getGreen() + base.getBlue()) / 3f) / 255f;
        return blendWeighted(base, blend, weight);
    }

    public static int maxChannel(Color color)
    {
        return Math.max(color.getRed(), Math.max(color.getBlue(), color.getGreen()));
    }

    public static Color scaleChannels(Color source, int addend, int scale)
    {
        // A full channel becomes scale + addend and nothing clamps, so values past 255 make the
        // constructor throw; ensureContrastLight passes 200 and 65 only when every channel is
        // below 65, topping out at 115. Alpha is kept.
        int red = source.getRed() * scale / 255 + addend;
        int green = source.getGreen() * scale / 255 + addend;
        int blue = source.getBlue() * scale / 255 + addend;
        int a = source.getAlpha();
        return new Color(red, green, blue, a);
    }

    public static Color interpolateColor(Color start, Color end, double ratio)
    {
        int rDiff = start.getRed() - end.getRed();
        int gDiff = start.getGreen() - end.getGreen();
        int bDiff = start.getBlue() - end.getBlue();
        int aDiff = start.getAlpha() - end.getAlpha();

        // Ratio 1 gives start and 0 gives end, the reverse of parameter order; reds of 200 and 100
        // at 0.25 give 25 + 100 = 125.
        int red = (int) (rDiff * ratio) + end.getRed();
        int green = (int) (gDiff * ratio) + end.getGreen();
        int blue = (int) (bDiff * ratio) + end.getBlue();
        int alpha = (int) (aDiff * ratio) + end.getAlpha();

        return new Color(red, green, blue, alpha);
    }

    private static final int BRIGHTNESSLIMIT = 65;

    public static Color ensureContrastLight(final Color in)
    {
        // Dark inputs are stretched and lifted more: (64, 0, 0) becomes (115, 65, 65), while white
        // takes the second branch and becomes (140, 140, 140).
        if (maxChannel(in) < BRIGHTNESSLIMIT)
            return scaleChannels(in, 65, 200);

        return scaleChannels(in, 40, 100);
    }

    public static Color ensureContrastDark(final Color in)
    {
        // Same split with lower addends: (64, 0, 0) becomes (90, 40, 40) and white becomes (100,
        // 100, 100).
        if (maxChannel(in) < BRIGHTNESSLIMIT)
            return scaleChannels(in, 40, 200);

        return scaleChannels(in, 0, 100);
    }

    public static String toHexString(Color c)
    {
        // Padding 0 means no zero fill, so pure blue prints as "#ff" in lowercase.
        return ColorUtils.toPaddedHex(c, 0);
    }

    /**
     * Formats a color as a hexadecimal string optionally padded to the provided width.
     */
    public static String toPaddedHex(Color color, int padding)
    {
        if (color == null)
        {
            return null;
        }

        // Shifting left then unsigned right by 8 clears the alpha byte, leaving only the 24 RGB
        // bits.
        StringBuilder sb = new StringBuilder(Integer.toHexString(color.getRGB() << 8 >>> 8));
        int len = sb.length();
        if (padding > 0 && len < padding)
        {
            // n is fixed before the loop because each insert grows sb; padding 6 turns "ff" into
            // "0000ff".
            for (int i = 0, n = padding - sb.length(); i < n; i++)
            {
                sb.insert(0, PAD_DIGIT);
            }
        }
        return sb.insert(0, HEX_PREFIX).toString();
    }

    public static boolean isCloseColor(Color u, Color v)
    {
        int threshold = 64;
        // Every channel must differ by less than 64; a gap of exactly 64 anywhere means not close.
        // Alpha is ignored.
        if (Math.abs(u.getRed() - v.getRed()) < threshold
                && Math.abs(u.getGreen() - v.getGreen()) < threshold
                && Math.abs(u.getBlue() - v.getBlue()) < threshold)
            return true;

        return false;
    }

    public static boolean hasSimilarComponents(Color c1, Color c2)
    {
        if (c1 == null || c2 == null)
            return false;

        // getColorComponents returns normalized components in the color's own space without alpha;
        // at least two must differ by less than 0.1, about 25 on the 0..255 scale.
        float[] v1 = c1.getColorComponents(null);
        float[] v2 = c2.getColorComponents(null);

        int similarCount = 0;
        for (int i = 0; i < v1.length && i < v2.length; i++)
        {
            if (Math.abs(v1[i] - v2[i]) < 0.1f)
                similarCount += 1;
        }

        return similarCount >= 2;
    }

    /**
     * Similarity check with caching for performance.
     */
    public static boolean isSimilarCached(Color c1, Color c2)
    {
        // Nulls return false before caching; the key keeps argument order, so (a, b) and (b, a)
        // are stored separately.
        if (c1 == null || c2 == null) return false;
        List<Color> key = Arrays.asList(c1, c2);
        Boolean cached = similarityCache.get(key);
        if (cached == null)
        {
            float[] v1 = c1.getColorComponents(null);
            float[] v2 = c2.getColorComponents(null);
            boolean similar = true;
            for (int i = 0; i < v1.length && i < v2.length; i++)
            {
                float diff = Math.abs(v1[i] - v2[i]);
                // Unlike hasSimilarComponents, every component must stay within 0.3, about 76 of
                // 255.
                if (diff > 0.3f)
                {
                    similar = false;
                    break;
                }
            }
            similarityCache.put(key, similar);
            cached = similar;
        }
        return cached;
    }

    public static boolean isDistinct(Color a, Color b)
    {
        // True whenever the RGB distance is under 192 or the luminance gap under 90.
        return !isDistinguishable(a, b);
    }

    public static boolean isDistinguishable(Color a, Color b)
    {
        // Black and white pass both tests (distance 765, luminance gap 255); pure red against
        // black passes the distance at 255 but fails on luminance, 76.2 under 90.
        if (rgbDistance(a, b) < RGB_DISTANCE_THRESHOLD)
            return false;

        double diff = Math.abs(luminance(a) - luminance(b));
        return diff >= LUMA_DIFFERENCE_THRESHOLD;
    }

    private static double luminance(Color c)
    {
        int[] rgb = {c.getRed(), c.getGreen(), c.getBlue()};
        return weightedLuminance(rgb);
    }

    /**
     * Reads only the first three elements, so a shorter array throws
     * ArrayIndexOutOfBoundsException; channels in 0..255 give a result in 0..255.
     */
    public static double weightedLuminance(int[] pixels)
    {
        // Standard luminance formula: Y = 0.299R + 0.587G + 0.114B
        return 0.299 * pixels[0] + 0.587 * pixels[1] + 0.114 * pixels[2];
    }

    public static boolean isDark(Color color)
    {
        // Pure blue scores about 29 and counts as dark; yellow scores about 226 and does not.
        return (luminance(color) < MID_CHANNEL);
    }

    public static Color contrastAgainst(Color background, Color candidate)
    {
        double fstLuma = luminance(background);
        double sndLuma = luminance(candidate);
        // A gap under 90 moves the candidate 75% toward white on a dark background or black on a
        // light one; (40, 40, 40) on black becomes about 201 per channel. Otherwise the candidate
        // returns as is, alpha included.
        if (Math.abs(fstLuma - sndLuma) < LUMA_DIFFERENCE_THRESHOLD)
        {
            Color target = fstLuma < MID_CHANNEL ? Color.WHITE : Color.BLACK;
            return blendWeighted(candidate, target, 0.75f);
        }
        return candidate;
    }

    public static Color lighten(Color color)
    {
        // Three sRGB floats without alpha, so the result is opaque.
        float[] components = color.getRGBColorComponents(null);
        return new Color(
                lightenChannel(components[0]),
                lightenChannel(components[1]),
                lightenChannel(components[2]));
    }

    public static float lightenChannel(float component)
    {
        // Keeps 30% of the distance to full intensity: 0 becomes 0.3, 0.5 becomes 0.65, 1 stays 1.
        return 1.0f - 0.7f * (1.0f - component);
    }

    /**
     * Moves the green and blue channels toward full intensity by twice the given ratio.
     */
    public static Color tintTowardWhite(Color color, double percent)
    {
        // Channels below 255 stay in range only for percent up to 0.5; percent 0.25 lifts green
        // 100 to 177. Red is never touched, and a non-positive percent changes nothing but alpha.
        double ratio = (percent > 0 ? 2 * percent : 0);

        return new Color(
                color.getRed(),
                color.getGreen() + (int) (ratio * (255 - color.getGreen())),
                color.getBlue() + (int) (ratio * (255 - color.getBlue())));
    }

    /**
     * Moves the red and blue channels toward full intensity as the ratio drops below one.
     */
    public static Color shadeTowardBlack(Color color, double percent)
    {
        // Percent 0.75 gives ratio 0.5 and lifts red 100 to 177; percent of 1 or more leaves
        // channels as they are, and below 0.5 the ratio exceeds 1 and pushes channels under 255
        // past range. Green is never touched.
        double ratio = (percent < 1 ? 2 - 2 * percent : 0);

        return new Color(
                color.getRed() + (int) (ratio * (255 - color.getRed())),
                color.getGreen(),
                color.getBlue() + (int) (ratio * (255 - color.getBlue())));
    }

    public static int averageChannel(Color color)
    {
        int r = color.getRed(),
                g = color.getGreen(),
                b = color.getBlue();
        // Integer division truncates, so (255, 0, 0) averages to 85.
        return (r + b + g) / 3;
    }

    public static String toHexCode(Color color)
    {
        // Unlike toHexString, digits are uppercase and always padded to six, so pure blue gives
        // "#0000FF".
        String code = Integer.toHexString(color.getRGB() << 8 >>> 8).toUpperCase();
        while (code.length() < 6)
        {
            code = PAD_DIGIT + code;
        }
        return HEX_PREFIX + code;
    }

    public static int rgbDistance(Color first, Color second)
    {
        // Ranges 0..765; alpha ignored.
        return Math.abs(first.getRed() - second.getRed())
                + Math.abs(first.getGreen() - second.getGreen())
                + Math.abs(first.getBlue() - second.getBlue());
    }

    public static Color contrastingVariant(Color input, Color conflict)
    {
        return pickVariant(input, conflict, ColorUtils::isCloseColor);
    }

    public static Color pickVariant(Color input, Color conflict, BiPredicate<Color, Color> test)
    {
        // On a clash the inverted color is kept if it no longer clashes or lies farther away;
        // (120, 120, 120) against (130, 130, 130) inverts to (135, 135, 135), still close at
        // distance 15 against 30, so the input returns.
        if (test.test(input, conflict))
        {
            Color candidate = invert(input);

            if (!test.test(candidate, conflict)
                    || rgbDistance(candidate, conflict) > rgbDistance(input, conflict))
                return candidate;

            return input;
        }
        return input;
    }

    public static int clampChannel(int value)
    {
        return value > 255 ? 255 : (value < 0 ? 0 : value);
    }

    public static Color blendChannels(Color start, Color end, double t)
    {
        int r = interpolateChannel(start.getRed(), end.getRed(), t);
        int g = interpolateChannel(start.getGreen(), end.getGreen(), t);
        int b = interpolateChannel(start.getBlue(), end.getBlue(), t);

        return new Color(r, g, b);
    }

    private static int interpolateChannel(int startVal, int endVal, double t)
    {
        if (startVal > endVal)
        {
            // Counts down from the start value, so (200, 100, 0.25) gives 175 and t of 0 gives
            // the start value.
            return startVal - (int) ((startVal - endVal) * t);
        }
        // Both branches truncate toward the start, so (100, 200, 0.25) gives 125 and t of 1 gives
        // the end value.
        return startVal + (int) ((endVal - startVal) * t);
    }

    public static Color withAlphaFactor(Color color, double alphaFactor)
    {
        // Factor 0.5 gives alpha 127 and 1 gives 255; factors outside 0..1 yield an alpha the
        // constructor rejects. The input's alpha is discarded.
        int alpha = interpolateChannel(0, 255, alphaFactor);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static boolean supportsTranslucency()
    {
        // Checks the default screen's default configuration, then every configuration of that
        // device, on each call; in a headless environment getDefaultScreenDevice throws
        // HeadlessException.
        GraphicsConfiguration gfxConfig = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

        return gfxConfig.isTranslucencyCapable()
                || Arrays.asList(
                gfxConfig.getDevice().getConfigurations()).stream().anyMatch((cfg) -> cfg.isTranslucencyCapable());
    }

    public static Color applyAlphaPolicy(Color color)
    {
        return applyAlphaPolicyWith(color, null);
    }

    public static Color applyAlphaPolicyWith(Color color, Color with)
    {
        // With the flag set the color passes through, alpha included, without querying the screen.
        if (keepAlphaOverride)
        {
            return color;
        }

        // Drop the alpha channel when translucency is unavailable or not wanted
        if (!supportsTranslucency() || StringUtils.requiresOpaqueColors())
        {
            color = (with == null
                    ? new Color(color.getRed(), color.getGreen(), color.getBlue())
                    : with);
        }

        return color;
    }

    /**
     * Evaluated once at class initialization; Boolean.getBoolean is true only when the system
     * property equals "true" ignoring case.
     */
    private static boolean keepAlphaOverride =
            JtsSettings.isEnabled(null) && Boolean.getBoolean("jolt.forceKeepingAlpha");

    public static Color colorWithDimming(int red, int green, int blue, double dimmingRatio)
    {
        // The ratio is a percentage clamped to 0..100; dimming 25 gives alpha factor 0.75 and
        // alpha 191, and 100 gives a fully transparent color.
        dimmingRatio = Math.min(1.0, Math.max(0.0, (dimmingRatio / 100.0)));
        return withAlphaFactor(new Color(red, green, blue), 1.0 - dimmingRatio);
    }

    public static boolean hasSimilarFormatColor(Color u, Color v, boolean hasAlpha)
    {
        if (u == null || v == null) return false;
        // Requires exact RGB equality; alpha counts only when hasAlpha is true.
        return ((u.getRed() == v.getRed() && u.getGreen() == v.getGreen() && u.getBlue() == v
                .getBlue()) && (!hasAlpha || ((u.getAlpha() == v.getAlpha()))));
    }

}
