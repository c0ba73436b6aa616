/*
 * Shows a frame with two check boxes that mirror the Communication "Debug" and "HmdsDebug" flags,
 * plus a button that saves changes and asks the updater to restart. The constructor builds the
 * layout, loads the current flag values, shows the frame, and only then attaches the closing
 * listener and the button handler. Since the default close operation is DO_NOTHING_ON_CLOSE,
 * closing goes through WanWindowClosingListener.
 */
package obtator.jclient;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import obtator.Dimens;
import obtator.autoupdate.AutoUpdateException;
import obtator.ji18n.Messages;
import obtator.jsetting.JtsSettings;

/**
* Advanced support dialog with verbose and HMDS logging checkboxes.
*/
class AdvancedSupportFrame extends JFrame {
    private final int windowWidth = 500;
    private final int windowHeight = 400;
    /**
     * These strings are what saveSettings writes for a checked ("1") or unchecked ("0") box.
     */
    private final String enabledValue = "1";
    private final String disabledValue = "0";
    final JCheckBox verboseCheckBox = new JCheckBox(Messages
            .getMessage("Verbose_logging"));
    final JCheckBox hmdsCheckBox = new JCheckBox(Messages
            .getMessage("HMDS_Logging"));

    private final JButton applyButton = new JButton(Messages
            .getMessage("Apply_Restart"));
    final BaseLoginWindow owner;

    AdvancedSupportFrame(BaseLoginWindow owner) {
        super(Messages.getMessage("Advanced_Support"));
        this.owner = owner;
        Dimens.applyTo(this);
        // default close behavior will be overridden below
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        buildLayout();
        setVisible(true);

        // With the default close operation set to do nothing, whether the frame closes depends
        // entirely on this listener.
        addWindowListener(new WanWindowClosingListener(this, owner));

        applyButton.addActionListener(e -> {
            try {

                // Flags are written before the restart request; if restartJvm throws
                // AutoUpdateException the error is logged, the new flags stay saved and the frame
                // stays open.
                saveSettings();
                owner.updater.restartJvm(null, owner.updater.getPreferredChannel(), false);
            } catch (AutoUpdateException ueX) {
                BaseLoginWindow.logger.error("Exception occurred", ueX);
            }
        });
    }

    private void buildLayout() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // All three components share column 0 and LINE_START, each on its own row by gridy 0, 1
        // and 2.
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        mainPanel.add(verboseCheckBox, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;

        mainPanel.add(hmdsCheckBox, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;

        mainPanel.add(applyButton, gridBagConstraints);

        add(mainPanel);
        setSize(windowWidth, windowHeight);
        setLocationRelativeTo(null);

        // Starting the boxes from the stored flags means saveSettings writes nothing for a box the
        // user did not change.
        verboseCheckBox.setSelected(JtsSettings.getFlag("Communication", "Debug"));
        hmdsCheckBox.setSelected(JtsSettings.getFlag("Communication", "HmdsDebug"));
    }

    /*package*/
    final void saveSettings() {
        boolean debugEnabled = JtsSettings.getFlag("Communication", "Debug");
        boolean hmdsDebugEnabled = JtsSettings.getFlag("Communication", "HmdsDebug");
        if (debugEnabled != verboseCheckBox.isSelected()) {
            JtsSettings.setFlag("Communication", "Debug",
                    verboseCheckBox.isSelected() ? enabledValue : disabledValue);
        }
        if (hmdsDebugEnabled != hmdsCheckBox.isSelected()) {
            JtsSettings.setFlag("Communication", "HmdsDebug",
                    hmdsCheckBox.isSelected() ? enabledValue : disabledValue);
        }
    }

    /*package*/
    final void closeWindow() {
        dispose();
        setVisible(false);
    }

}
