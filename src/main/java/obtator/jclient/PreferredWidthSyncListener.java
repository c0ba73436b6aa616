/*
 * On each resize, copies widthSource's current width into syncedPanel's preferred size and keeps
 * syncedPanel's current height. A later layout can then make syncedPanel as wide as widthSource.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PreferredWidthSyncListener extends ComponentAdapter {

    final BaseLoginWindow panel;

    PreferredWidthSyncListener(BaseLoginWindow panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent ce) {
        this.panel.syncedPanel.setPreferredSize(new Dimension(this.panel.widthSource.getWidth(), this.panel.syncedPanel.getHeight()));
    }
}
