/*
 * Holds one accent colour for HTML style sheets.
 */
package obtator.jtscomponents.plaf.css;

import javax.swing.plaf.ColorUIResource;

import obtator.jtscomponents.plaf.BasePallet;

/**
 * Colours shared with the style sheets of the HTML panes.
 */
public final class CssColors {
    /**
     * ColorUIResource marks the colour as a UI default; it is created once at class load from
     * BasePallet.ACCENT.
     */
    public static final ColorUIResource ACCENT = new ColorUIResource(BasePallet.ACCENT);

    private CssColors() {
    }
}
