/*
 * Mouse adapter bound to one ad container: any movement sets the hand cursor, and a click is
 * passed to the container's handleClick.
 */
package obtator.feature.welcome.ads;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor over the ad and handles a click on it.
 */
class AdMouseHandler extends MouseAdapter {
    final AdImageContainer container;

    AdMouseHandler(AdImageContainer container) {
        this.container = container;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        container.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any button and any click count triggers the handler.
        container.handleClick();
    }
}
