/*
 * Button action that deletes one entry from the owner popup and then relayouts the popup to fit
 * what remains.
 */
package obtator.jtscomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveItemListener implements ActionListener {

    final GradientPanel item;
    final MenuItemData key;
    final ButtonPopupMenu owner;

    RemoveItemListener(final ButtonPopupMenu owner, final GradientPanel item, final MenuItemData key) {
        this.owner = owner;
        this.item = item;
        this.key = key;
    }

    public void actionPerformed(final ActionEvent event) {
        // The panel and its data entry are removed before the handler is told and the popup is
        // resized. The secondary handler then sees the item already gone, and resizeToContent
        // measures only the remaining items.
        owner.itemPanel.remove(item);
        owner.items.remove(key);
        owner.secondaryHandler.onItemSelected(key);
        owner.resizeToContent();
        owner.revalidate();
        owner.repaint();
    }

}
