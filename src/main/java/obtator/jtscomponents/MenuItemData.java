/*
 * Immutable title/value pair. toString gives the title, so list and combo renderers show it.
 */
package obtator.jtscomponents;

/**
 * One entry of a ButtonPopupMenu: the title shown and the value it stands for.
 */
public class MenuItemData {
    private final String title;
    private final String value;

    public MenuItemData(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return title;
    }
}
