/*
 * Hierarchy-bounds listener that asks its HtmlPaneFactory to resize a visible JTextPane whenever
 * any ancestor changes size. Other components and hidden panes are ignored.
 */
package obtator.jtscomponents.html;

import java.awt.Component;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.JTextPane;

/**
 * Rewraps a shown pane when an ancestor is resized.
 */
class PaneBoundsListener extends HierarchyBoundsAdapter {
    final HtmlPaneFactory owner;

    PaneBoundsListener(HtmlPaneFactory owner) {
        this.owner = owner;
    }

    @Override
    public void ancestorResized(HierarchyEvent e) {
        Component c = e.getComponent();
        if (c instanceof JTextPane && c.isVisible()) {
            owner.resizePane((JTextPane) c);
        }
    }
}
