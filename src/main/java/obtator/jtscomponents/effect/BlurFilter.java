/*
 * Applies a box blur by separable passes. filter copies the pixels into an int array and, per
 * iteration, blurs rows into a second array and then columns back into the first. The first array
 * is written to dst. Because all work happens on copies, src and dst may be the same image.
 */
package obtator.jtscomponents.effect;

import java.awt.image.BufferedImage;

/**
 * Box blur of an ARGB image: horizontal radius, vertical radius and number of passes. Source and
 * destination may be the same image.
 */
public class BlurFilter {
    private final int hRadius;
    private final int vRadius;
    private final int iterations;

    public BlurFilter(int hRadius, int vRadius, int iterations) {
        this.hRadius = hRadius;
        this.vRadius = vRadius;
        this.iterations = iterations;
    }

    /**
     * dst must be at least as wide and tall as src. With zero iterations, dst receives src
     * unchanged.
     */
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = src.getRGB(0, 0, w, h, null, 0, w);
        int[] out = new int[in.length];
        for (int i = 0; i < iterations; i++) {
            blur(in, out, w, h, hRadius, 1, w);
            blur(out, in, h, w, vRadius, w, 1);
        }
        dst.setRGB(0, 0, w, h, in, 0, w);
        return dst;
    }

    // Blurs each line of `len` pixels (step apart); lines start `lineStep` apart.
    private static void blur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        // Each output is the integer mean of 2*radius+1 samples, so radius 0 copies the line.
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Edge pixels are repeated past the ends. Example with radius 1 and line [0,
                    // 30, 60]: index 0 averages 0, 0 and 30 to give 10.
                    int j = Math.min(len - 1, Math.max(0, i + k));
                    int p = in[base + j * step];
                    // Unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                out[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
            }
        }
    }
}
