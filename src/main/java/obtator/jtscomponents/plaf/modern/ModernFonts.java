/*
 * Chooses the font family and base size for the modern UI. A CJK default locale always gets Dialog
 * at size 13. Other locales get Verdana at size 10 if Verdana is installed and the bridge is not
 * headless, and Dialog at size 10 otherwise.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.GraphicsEnvironment;

import obtator.iserver.ServerBridgeFactory;
import obtator.ji18n.LocaleUtils;
import obtator.jutils.StringUtils;

/** Font utilities for the modern UI. */
public class ModernFonts {
    private static final String fallbackFontFamily = "Dialog";
    private static final String preferredFontFamily = "Verdana";
    private static final int largeFontSize = 13;
    private static final int smallFontSize = 10;

    public static String getFontFamily() {
        // CJK locales never use Verdana, so the installed-font lookup is skipped.
        if (LocaleUtils.isCjkDefault()) {
            return fallbackFontFamily;
        }
        String fontFamily = null;
        // When headless, the local graphics environment is never queried and the result falls
        // through to Dialog.
        if (!ServerBridgeFactory.getBridge().isHeadless()) {
            // Every call scans the full list of installed family names; no result is cached.
            for (String m: GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                if (StringUtils.isEqual(preferredFontFamily, m)) {
                    fontFamily = preferredFontFamily;
                    break;
                }
            }
        }
        if (fontFamily == null) {
            fontFamily = fallbackFontFamily;
        }
        return fontFamily;
    }

    public static int getFontSize() {
        return LocaleUtils.isCjkDefault() ? largeFontSize : smallFontSize;
    }
}
