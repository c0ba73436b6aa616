/*
 * Follows mouse motion over the account list of an AccountPickerDialog and passes the hovered
 * entry's token to the dialog's static updateTooltip.
 */
package obtator.jauthentication;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;

/**
 * Shows the tooltip of the account under the mouse.
 */
class AccountHoverListener extends MouseMotionAdapter
{
    final AccountPickerDialog dialog;

    AccountHoverListener(AccountPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        JList<?> list = (JList<?>) event.getSource();
        int index = list.locationToIndex(event.getPoint());
        // locationToIndex returns the nearest row even when the pointer is below the last one, and
        // -1 for an empty list, so the cell bounds check keeps blank space from changing the
        // tooltip.
        if (index < 0 || !list.getCellBounds(index, index).contains(event.getPoint())) {
            return;
        }
        AccountPickerDialog.updateTooltip(event, list, ((TokenHolder) list.getModel().getElementAt(index)).token);
    }
}
