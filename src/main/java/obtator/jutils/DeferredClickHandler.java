/*
 * A Runnable that creates a ClickEvent for a release while ClickTracker still holds a pending
 * click near it.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Turns a release close to the last press into a click when the toolkit reported none.
 */
class DeferredClickHandler implements Runnable {
    final MouseEvent release;

    DeferredClickHandler(MouseEvent release) {
        this.release = release;
    }

    @Override
    public void run() {
        // A real click clears lastClick before this runs.
        if (ClickTracker.lastClick != null && ClickTracker.isNearLastClick(release)) {
            // Cleared before dispatch, so a second run for the same release finds null and sends
            // nothing.
            ClickTracker.lastClick = null;
            ((Component) release.getSource()).dispatchEvent(new ClickEvent(release));
        }
    }
}
