/*
 * Wraps another list cell renderer, relabels its JLabel with the channel's enum name and draws the
 * channel the update service currently prefers in a bold italic variant of the label's font.
 */
package obtator.autoupdate;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import obtator.jutils.StringUtils;

/**
 * Renders channel names, showing the preferred channel in bold italic.
 */
public class PreferredChannelRenderer implements ListCellRenderer {
    
    private final IAutoUpdateService service = AutoUpdateServiceLocator.getService();
    private final ListCellRenderer delegate;
    
    public PreferredChannelRenderer(ListCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final int[] flags = InstallerType.getFlags();
        // The delegate must return a JLabel and value must be a PreferredChannel, or the casts
        // throw ClassCastException.
        JLabel label = (JLabel)delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (flags != null) {
            label.setText(((PreferredChannel)value).name());
            if (value.equals(service.getPreferredChannel())) {
                Font font = label.getFont();
                // The new Font keeps the name and size but replaces the style, so a plain 12-point
                // label becomes 12-point bold italic.
                label.setFont(new Font(font.getFontName(), Font.BOLD | Font.ITALIC, font.getSize()));
            }
        }
        if (StringUtils.getFlags() == null) {
            InstallerType.setFlags( new int[2]);
        }
        return label;
    }
}
