/*
 * Stand-in locales.jar builder part: draws the flag images images/mnTempFlag_<CC>.png (16x11,
 * three stripes) for the countries named in locales.xml. JDK only. Not part of the product.
 * Usage: java Flags.java <locales.xml> <output dir>
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Flags {
    /** Stripe colours; horizontal unless the country is listed in VERTICAL. */
    static final Map<String, Color[]> STRIPES = Map.of(
            "DE", new Color[] {Color.BLACK, new Color(0xdd0000), new Color(0xffce00)},
            "AT", new Color[] {new Color(0xed2939), Color.WHITE, new Color(0xed2939)},
            "FR", new Color[] {new Color(0x0055a4), Color.WHITE, new Color(0xef4135)},
            "US", new Color[] {new Color(0xb22234), Color.WHITE, new Color(0x3c3b6e)},
            "GB", new Color[] {new Color(0x012169), new Color(0xc8102e), new Color(0x012169)});
    static final String VERTICAL = "FR";

    public static void main(String[] args) throws Exception {
        String xml = Files.readString(new File(args[0]).toPath());
        File dir = new File(args[1], "images");
        dir.mkdirs();
        Matcher m = Pattern.compile("<String>\\s*([A-Za-z]{2})\\s*</String>").matcher(xml);
        while (m.find()) {
            String country = m.group(1).toUpperCase();
            Color[] colors = STRIPES.getOrDefault(country, new Color[] {Color.GRAY, Color.LIGHT_GRAY, Color.GRAY});
            BufferedImage image = new BufferedImage(16, 11, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            for (int i = 0; i < 3; i++) {
                g.setColor(colors[i]);
                if (VERTICAL.contains(country)) {
                    g.fillRect(i * 16 / 3, 0, 16 / 3 + 1, 11);
                } else {
                    g.fillRect(0, i * 11 / 3, 16, 11 / 3 + 1);
                }
            }
            g.dispose();
            ImageIO.write(image, "png", new File(dir, "mnTempFlag_" + country + ".png"));
        }
    }
}
