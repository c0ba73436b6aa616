/*
 * Re-applies look-and-feel delegates across a component tree and colours lists from the current
 * primary palette.
 */
package obtator.jtscomponents.plaf;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.plaf.metal.MetalComboBoxButton;

public final class UiUpdater {

    private UiUpdater () {
    }

    /**
     * The selection foreground reuses the edit foreground, so selected items keep the normal edit
     * text colour on the selection background.
     */
    public static void applyListColors(JList<?> list) {
        list.setForeground(ThemeManager.currentPrimaryPallet().editForeground());
        list.setBackground(ThemeManager.currentPrimaryPallet().editBackground());
        list.setSelectionForeground(ThemeManager.currentPrimaryPallet().editForeground());
        list.setSelectionBackground(ThemeManager.currentPrimaryPallet().selectionBackground());
    }

    /**
     * Recurses depth-first and updates children before their parent. Combo boxes are skipped along
     * with their whole subtree. Root panes, Metal combo buttons and components that carry the
     * protection client property skip only their own updateUI; their children are still visited.
     */
    public static void refreshUi(Component component) {
        if (component == null) return;
        if (component instanceof JComboBox) {
            return;
        }
        if (component instanceof JViewport) {
            // A viewport's view is also its child, so it is reached here and again through the
            // loop below.
            refreshUi(((JViewport) component).getView());
        }
        if (component instanceof Container) {
            for (int i = 0; i < ((Container) component).getComponentCount(); i++) {
                refreshUi(((Container) component).getComponent(i));
            }
        }
        if (!(component instanceof JComponent)) {
            return;
        }
        if (component instanceof JRootPane) {
            return;
        }
        if (component instanceof MetalComboBoxButton) {
            return;
        }
        // Any non-null value protects the component; the value itself is not examined.
        if (((JComponent) component).getClientProperty("JTS_COMPONENT_UI_PROTECTED") != null) {
            return;
        }

        ((JComponent) component).updateUI();
    }


}
