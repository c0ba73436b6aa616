/*
 * Supplies the available size, per-pane insets and relayout hook used to size HTML panes that sit
 * outside a scroll pane.
 */
package obtator.jtscomponents.html;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextPane;

/**
 * A container that gives its HTML panes their width when no scroll pane encloses them.
 */
public interface PaneContainer {
    Dimension getAvailableSize();

    Insets getContentInsets(JTextPane pane);

    void updateLayout();
}
