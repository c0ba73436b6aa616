/*
 * Callback that receives the MenuItemData of a popup entry.
 */
package obtator.jtscomponents;

/**
 * Told which entry of a ButtonPopupMenu was chosen or removed.
 */
public interface ActionHandler {
    void onItemSelected(MenuItemData item);
}
