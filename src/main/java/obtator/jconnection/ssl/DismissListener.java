/*
 * Action listener that closes whichever window contains the clicked component.
 */
package obtator.jconnection.ssl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DismissListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source, not a stored dialog, decides which window closes.
        UntrustedConnectionDialog.disposeEnclosingWindow(e.getSource());
    }
}
