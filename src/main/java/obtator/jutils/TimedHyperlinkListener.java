/*
 * Opens an activated, non-blank link in a browser, using the pane's initialized flag to ignore
 * further clicks until a ClearFlagTask handed to Snoozer2 with 1000 resets it.
 */
package obtator.jutils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import obtator.jutils.thread.Snoozer2;

class TimedHyperlinkListener implements HyperlinkListener {
    final MessagePane owner;

    TimedHyperlinkListener(MessagePane messagePane) {
        this.owner = messagePane;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
            String description = event.getDescription();
            if (StringUtils.isNotBlank(description) && !owner.initialized) {
                owner.initialized = true;
                // The flag is set before the attempt, and the reset is scheduled whether or not
                // opening succeeds.
                try {
                    BrowserOpener.open(description, true);
                } catch (Exception e) {
                    MessagePane.logger.error(e.getMessage(), e);
                }
                Snoozer2.snoozeRepeatedly(1000, new ClearFlagTask(this)); 
            }
        }
    }

}
