/*
 * Immutable window title that holds an optional frame, a window name and a display title built
 * from them. The display title is the trimmed name with a prefix added in front and a suffix added
 * after, each only if not already present. A title can also be derived from another WindowTitle,
 * keeping its frame and name.
 */
package obtator.jtscomponents;

import javax.swing.JFrame;

import obtator.jutils.StringUtils;

public class WindowTitle {
    private final JFrame frame;
    private final String name, title;

    public String getName() {
        return name;
    }

    public JFrame getFrame() {
        return frame;
    }

    public WindowTitle(final String title) {
        this(null, title);
    }

    /**
     * This treats the second argument as the name, with an empty prefix and suffix, so the display
     * title is just the trimmed name.
     */
    public WindowTitle(final JFrame frame, final String name) {
        this(frame, "", name, "");
    }

    public WindowTitle(final String title, final String name, final String titleSfx) {
        this(null, title, name, titleSfx);
    }

    public WindowTitle(final JFrame frame, final String title, String name, final String titleSfx) {
        this.frame = frame;
        this.name = name;
        this.title = buildTitle(title, name, titleSfx);
    }

    /**
     * The base's display title is used as the new name text, so its existing prefix and suffix
     * stay and the new ones wrap around it. Frame and name are copied from the base, so the base
     * must be non-null.
     */
    public WindowTitle(final String title, final WindowTitle baseTitle, final String titleSfx) {
        this.frame = baseTitle.frame;
        this.name = baseTitle.name;
        this.title = buildTitle(title, baseTitle.title, titleSfx);
    }

    /**
     * For example, prefix "Order: ", name " AAPL " and suffix " (Demo)" give "Order: AAPL (Demo)".
     * A name that already starts with the prefix does not get it twice, and one that already ends
     * with the suffix does not get the suffix twice. When FlowMarkers.current() is non-null, only
     * the trimmed name is returned.
     */
    private String buildTitle(final String title, final String name, final String titleSfx) {
        int[] markers = FlowMarkers.current();
        String ret = StringUtils.trimmed(name);
        boolean hasTitle = StringUtils.hasText(title);
        if (markers != null)
            return ret;
        if (hasTitle && !ret.startsWith(title))
            ret = title + ret;
        if (StringUtils.hasText(titleSfx) && !ret.endsWith(titleSfx))
            ret += titleSfx;
        return ret;
    }

    public String toString() {
        return title;
    }
}
