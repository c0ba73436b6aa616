/*
 * Runs the ActionListener registered under a clicked link's description in a message pane, and
 * logs a warning quoting the whole message when no action matches.
 */
package obtator.jutils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkActionListener implements HyperlinkListener {
    final Map actions;
    final String message;
    final MessagePane pane;

    HyperlinkActionListener(MessagePane messagePane, Map actions, String message) {
        this.pane = messagePane;
        this.actions = actions;
        this.message = message;
    }

    @Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
            String description = event.getDescription();
            // The link description is the map key, so the link text must match an action key
            // exactly.
            ActionListener action = (ActionListener) actions.get(description);
            if (action != null) {
                // Event id 1001 is ActionEvent.ACTION_PERFORMED; the pane is given as the event
                // source.
                action.actionPerformed(new ActionEvent(pane, 1001, "#action"));
            } else {
                MessagePane.logger.warn(
                        "Error",
                        WarningFactory.createWarning("Unknown url action in the message:"
                                + message));
            }
        }
    }

}
