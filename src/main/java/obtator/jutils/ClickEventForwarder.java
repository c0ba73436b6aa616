/*
 * Forwards each AWT event it receives to ClickTracker.handleEvent, which keeps only mouse events.
 */
package obtator.jutils;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

class ClickEventForwarder implements AWTEventListener {

    @Override
    public void eventDispatched(AWTEvent event) {
        ClickTracker.handleEvent(event);
    }

}
