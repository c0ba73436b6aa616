/*
 * Runnable that passes the chosen item to the owner menu's primary handler and then hides the
 * menu. The handler therefore runs while the menu is still showing.
 */
package obtator.jtscomponents;

class DialogHideTask implements Runnable {

    final MenuItemData dialog;
    final ButtonPopupMenu owner;

    DialogHideTask(final ButtonPopupMenu owner, final MenuItemData dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void run() {
        owner.primaryHandler.onItemSelected(dialog);
        owner.setVisible(false);
    }

}
