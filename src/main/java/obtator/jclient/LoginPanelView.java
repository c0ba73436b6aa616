/*
 * View of a login panel split into a left panel and a right fields panel, with a scroll pane,
 * refreshing and an optional options hook. The default asPanel casts this, so implementations that
 * are not JPanels get ClassCastException.
 */
package obtator.jclient;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public interface LoginPanelView {
        default JPanel asPanel() {
            return (JPanel) this;
        }

        AbstractLoginPanel getLeftPanel();

        LoginFieldsPanel getRightPanel();

        default void applyOptions(BaseLoginWindow baseLWin) {
        }

        JScrollPane getScrollPane();

        void refresh();
    }
