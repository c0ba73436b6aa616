/*
 * Treats a double click as pressing OK in the owning dialog.
 */
package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {
  final OkDialog owner;

  DoubleClickListener(OkDialog owner) {
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    int[] guard = ManagedDialog.getGuardState();
    // Single clicks and popup-trigger clicks are ignored, and the dialog reacts only while the
    // guard state is null.
    if (guard == null && !event.isPopupTrigger() && event.getClickCount() >= 2) {
      owner.onOk();
    }
  }
}
