/*
 * Passes each hyperlink event from a Swing text component to the ErrorDialog given at
 * construction.
 */
package obtator.jconnection;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Keeps no state beyond the dialog and does not filter events: entered, exited and activated are
 * all passed on.
 */
class HyperlinkHandler implements HyperlinkListener {
    final ErrorDialog dialog;

    HyperlinkHandler(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        dialog.onHyperlink(e);
    }
}
