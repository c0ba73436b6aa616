/*
 * Freezes another Pallet into a fixed value object. The constructor reads every colour, font and
 * flag once, wraps each colour in a NamedColor carrying a short role label and each font in a
 * FontUIResource, and the accessors return those stored values. Any Pallet can be captured this
 * way, including one that computes its values on each call.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.FontUIResource;

public class ResolvedPallet implements Pallet {
    /**
     * Each colour field holds a NamedColor built in the constructor but is typed as plain Color,
     * matching the Pallet return types.
     */
    private final Color foreground;
    private final Color background;
    private final Color selectionForeground;
    private final Color selectionBackground;
    private final Color inactiveForeground;
    private final Color inactiveBackground;
    private final Color disabledForeground;
    private final Color disabledBackground;
    private final Color editForeground;
    private final Color editBackground;
    private final Color editDisabledForeground;
    private final Color editDisabledBackground;
    private final Color lightest;
    private final Color lighter;
    private final Color darker;
    private final Color darkest;
    private final Color veryContrast;
    private final Color contrast;
    private final Color contrastToBackground;
    private final Color inverseContrast;
    private final Color inverseVeryContrast;
    private final Color lowContrastOnLight;
    private final Color outline;
    private final Color focus;
    private final Color error;
    private final Color warning;
    private final Color highlight;
    private final Color shadow;
    private final Color accent;
    /**
     * Fonts are stored as FontUIResource, which Swing treats as look-and-feel values that a later
     * updateUI may replace, unlike fonts set directly on a component.
     */
    private final Font baseFont;
    private final Font boldFont;
    private final Font italicFont;
    /**
     * Copied as given; no colour is inspected to derive it.
     */
    private final boolean isDark;

    /**
     * Calls each getter of source exactly once, so later changes in what source returns are not
     * reflected, and the source object itself is not kept.
     */
    public ResolvedPallet(Pallet source) {
        // Each colour is paired with a fixed abbreviation of its role, e.g. "sel.bg" for
        // selectionBackground, which is passed to NamedColor along with it.
        foreground = new NamedColor(source.foreground(), "fg");
        background = new NamedColor(source.background(), "bg");
        selectionForeground = new NamedColor(source.selectionForeground(), "sel.fg");
        selectionBackground = new NamedColor(source.selectionBackground(), "sel.bg");
        inactiveForeground = new NamedColor(source.inactiveForeground(), "inact.fg");
        inactiveBackground = new NamedColor(source.inactiveBackground(), "inact.bg");
        disabledForeground = new NamedColor(source.disabledForeground(), "dis.fg");
        disabledBackground = new NamedColor(source.disabledBackground(), "dis.bg");
        editForeground = new NamedColor(source.editForeground(), "edit.fg");
        editBackground = new NamedColor(source.editBackground(), "edit.bg");
        editDisabledForeground = new NamedColor(source.editDisabledForeground(), "edit.dis.gf");
        editDisabledBackground = new NamedColor(source.editDisabledBackground(), "edit.dis.bg");
        lightest = new NamedColor(source.lightest(), "lightest");
        lighter = new NamedColor(source.lighter(), "lighter");
        darker = new NamedColor(source.darker(), "darker");
        darkest = new NamedColor(source.darkest(), "darkest");
        veryContrast = new NamedColor(source.veryContrast(), "veryContrast");
        contrast = new NamedColor(source.contrast(), "contrast");
        contrastToBackground = new NamedColor(source.contrastToBackground(), "contrastToBackground");
        inverseContrast = new NamedColor(source.inverseContrast(), "inverseContrast");
        inverseVeryContrast = new NamedColor(source.inverseVeryContrast(), "inverseVeryContrast");
        lowContrastOnLight = new NamedColor(source.lowContrastOnLight(), "lowContrastOnLight");
        outline = new NamedColor(source.outline(), "outline");
        focus = new NamedColor(source.focus(), "focus");
        error = new NamedColor(source.error(), "error");
        warning = new NamedColor(source.warning(), "warning");
        highlight = new NamedColor(source.highlight(), "highlight");
        shadow = new NamedColor(source.shadow(), "shadow");
        // Read from source like the other colours, so a BasePallet subclass passes its BRIGHT_BLUE
        // accent through unless it overrides accent().
        accent = new NamedColor(source.accent(), "accent");
        // A font becomes a UIResource here even if the source returned an ordinary Font.
        baseFont = new FontUIResource(source.baseFont());
        boldFont = new FontUIResource(source.boldFont());
        italicFont = new FontUIResource(source.italicFont());
        isDark = source.isDark();
    }

    /**
     * Every accessor returns the stored field without consulting the source again, so repeated
     * calls give the same instance.
     */
    @Override
    public Color foreground() {
        return foreground;
    }

    @Override
    public Color background() {
        return background;
    }

    @Override
    public Color selectionForeground() {
        return selectionForeground;
    }

    @Override
    public Color selectionBackground() {
        return selectionBackground;
    }

    @Override
    public Color inactiveForeground() {
        return inactiveForeground;
    }

    @Override
    public Color inactiveBackground() {
        return inactiveBackground;
    }

    @Override
    public Color disabledForeground() {
        return disabledForeground;
    }

    @Override
    public Color disabledBackground() {
        return disabledBackground;
    }

    @Override
    public Color editForeground() {
        return editForeground;
    }

    @Override
    public Color editBackground() {
        return editBackground;
    }

    @Override
    public Color editDisabledForeground() {
        return editDisabledForeground;
    }

    @Override
    public Color editDisabledBackground() {
        return editDisabledBackground;
    }

    @Override
    public Color lightest() {
        return lightest;
    }

    @Override
    public Color lighter() {
        return lighter;
    }

    @Override
    public Color darker() {
        return darker;
    }

    @Override
    public Color darkest() {
        return darkest;
    }

    @Override
    public Color veryContrast() {
        return veryContrast;
    }

    @Override
    public Color contrast() {
        return contrast;
    }

    @Override
    public Color contrastToBackground() {
        return contrastToBackground;
    }

    @Override
    public Color inverseContrast() {
        return inverseContrast;
    }

    @Override
    public Color inverseVeryContrast() {
        return inverseVeryContrast;
    }

    @Override
    public Color lowContrastOnLight() {
        return lowContrastOnLight;
    }

    @Override
    public Color outline() {
        return outline;
    }

    @Override
    public Color focus() {
        return focus;
    }

    @Override
    public Color error() {
        return error;
    }

    @Override
    public Color warning() {
        return warning;
    }

    @Override
    public Color highlight() {
        return highlight;
    }

    @Override
    public Color shadow() {
        return shadow;
    }

    @Override
    public Font baseFont() {
        return baseFont;
    }

    @Override
    public Font boldFont() {
        return boldFont;
    }

    @Override
    public Font italicFont() {
        return italicFont;
    }

    @Override
    public boolean isDark() {
        return isDark;
    }

    @Override
    public Color accent() {
        return accent;
    }
}
