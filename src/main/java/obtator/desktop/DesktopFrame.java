package obtator.desktop;

import javax.swing.JInternalFrame;

/**
 * A window shown inside the desktop pane rather than as its own frame.
 */
public class DesktopFrame extends JInternalFrame {
}
