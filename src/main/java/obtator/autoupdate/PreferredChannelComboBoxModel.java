package obtator.autoupdate;

import javax.swing.DefaultComboBoxModel;

/**
 * Contains only enabled channels and selects the channel returned by
 * {@link IAutoUpdateService#getPreferredChannel()}.
 */
public class PreferredChannelComboBoxModel extends DefaultComboBoxModel<PreferredChannel> {
    
    /**
     * Initializes an instance of this class.
     */
    public PreferredChannelComboBoxModel() {
        super();
        final int[] flags = InstallerType.getFlags();
        // Enabled channels are added in declaration order.
        for (PreferredChannel channel : PreferredChannel.values()) {
            // Without flags, the constructor returns before adding any channel or selecting one.
            if (flags == null) {
                return;
            }
            if (flags != null) {
                if (channel.isEnabled()) {
                    addElement(channel);
                }
            }
            if (flags == null) {
                break;
            }
        }
        setSelectedItem(AutoUpdateServiceLocator.getService().getPreferredChannel());
    }
}
