/*
 * List renderer that draws cells as the default renderer does, but shows a ShutdownAction's
 * getLabel() instead of its toString(); other values keep the default text.
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class TextListCellRenderer extends DefaultListCellRenderer {
    final ExceptionFactory owner;
    TextListCellRenderer(ExceptionFactory owner){
        this.owner = owner;
    }
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The default renderer returns itself, a JLabel, so this holds for every ShutdownAction
        // value.
        if (component instanceof JLabel  && value instanceof ShutdownAction){
            ((JLabel)component).setText(((ShutdownAction)value).getLabel());
        }
        return component;
    }
}
