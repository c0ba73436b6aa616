/*
 * Before the owner popup hides, this destroys the owner's rows. The visible and canceled
 * notifications do nothing.
 */
package obtator.jtscomponents;

import java.util.Iterator;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import obtator.trader.common.Destroyable;

class PopupDestroyListener implements PopupMenuListener {

    final ButtonPopupMenu owner;

    PopupDestroyListener(final ButtonPopupMenu owner) {
        this.owner = owner;
    }

    public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
        int[] markers = FlowMarkers.current();
        // Every row must implement Destroyable, or the cast throws ClassCastException. When
        // FlowMarkers.current() is non-null, the loop stops after the first row. Rows are
        // destroyed but never removed from the list.
        for (Iterator iterator = owner.rows.iterator(); iterator.hasNext(); ) {
            ((Destroyable) iterator.next()).destroy();
            if (markers != null) {
                break;
            }
        }
    }

    public void popupMenuWillBecomeVisible(final PopupMenuEvent event) { }

    public void popupMenuCanceled(final PopupMenuEvent event) { }

}
