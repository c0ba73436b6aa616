/*
 * ComponentListener that runs on every resize of the watched component. It sets the browser and
 * loading panels to cover the layered pane from its top-left corner at its full current width and
 * height, then revalidates the pane.
 */
package obtator.jauthentication.webauthn;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * The layered pane has no layout, so the browser and loading panels are resized with the dialog.
 */
class PaneResizeAdapter extends ComponentAdapter {

    private final PasskeyAuthenticator2 owner;
    private final JLayeredPane container;
    private final JComponent browserPanel;
    private final JComponent loadingPanel;

    PaneResizeAdapter(PasskeyAuthenticator2 owner, JLayeredPane container, JComponent browserPanel,
            JComponent loadingPanel) {
        this.owner = owner;
        this.container = container;
        this.browserPanel = browserPanel;
        this.loadingPanel = loadingPanel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // The size is read from the container when the event arrives, not taken from the event.
        int width = container.getWidth();
        int height = container.getHeight();
        // Both panels get identical bounds, so whichever is in the upper layer covers the other
        // completely; an 800x600 pane gives both 0, 0, 800, 600.
        browserPanel.setBounds(0, 0, width, height);
        loadingPanel.setBounds(0, 0, width, height);
        container.revalidate();
    }
}
