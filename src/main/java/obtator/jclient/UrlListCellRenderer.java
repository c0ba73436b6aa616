/*
 * List renderer that shows a BeeDemoType by its getValue() string; other values keep the default
 * text from toString().
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import obtator.trader.common.url.BeeDemoType;

final class UrlListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Only BeeDemoType values are relabelled; null or other values keep the default renderer's
        // text.
        if (component instanceof JLabel  && value instanceof BeeDemoType){
            ((JLabel)component).setText(((BeeDemoType)value).getValue());
        }
        return component;
    }
}
