/*
 * Builds a modal, non-resizable dialog with a warning icon and message above a single Try Again
 * button, sized by pack and centered on screen. The button listener records the choice in
 * tryAgainPressed and disposes the dialog; because the dialog is modal, setVisible returns only
 * after that or after the window is closed, and the caller then reads isTryAgainPressed.
 */
package obtator.autoupdate;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.ji18n.Messages;
import obtator.jtscomponents.plaf.modern.ComponentStyler;
import obtator.jtscomponents.plaf.modern.FontWidthCache;
import obtator.jtscomponents.plaf.modern.ModernComponentStyler;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;

/**
 * Shown to a user when an auto-update attempt fails.
 */
public class UpdateErrorDialog extends JDialog {
    
    /**
     * Base gap scaled from 14 by FontWidthCache; the icon gap and the button panel's horizontal
     * gap use twice this value.
     */
    private int spacing = FontWidthCache.getScaledWidth(14, 1.0);
    
    /**
     * Stays false unless the button fires, so closing the window counts as declining to retry.
     */
    private boolean tryAgainPressed;
    
    /**
     * Initializes an instance of this class.
     */
    public UpdateErrorDialog() {
        // A null owner frame makes this a top-level dialog; the third argument makes it modal.
        super((Frame)null, Messages.getString("Update_Error"), true);
        final int[] flags = InstallerType.getFlags();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        add(createMainPanel());
        
        // pack must run after the panels are added so the size fits them, and centering needs that
        // final size.
        pack();
        StringUtils.centerWindow(this);
        if (flags == null) {
            StringUtils.setFlags(new String[4]);
        }
    }
    
    /**
     * Returns {@code true} if the {@code "Try Again"} button was pressed.
     * 
     * @return {@code true} if the {@code "Try Again"} button was pressed.
     */
    public boolean isTryAgainPressed() {
        return tryAgainPressed;
    }
    
    private JPanel createMainPanel() {
        JPanel mainPanel = ComponentHelper.createVerticalPanel();
        mainPanel.add(createMessagePanel());
        mainPanel.add(Box.createVerticalStrut(spacing));
        mainPanel.add(createButtonPanel());
        return mainPanel;
    }
    
    private JPanel createMessagePanel() {
        JLabel warningIcon = new JLabel(KeyboardIcons.WARNING.getIcon());
        JPanel iconFlowPanel = ComponentHelper.wrapInFlowPanel(warningIcon, FlowLayout.LEFT, 0, 0);
        JPanel horizontalPanel = ComponentHelper.createHorizontalPanel();
        horizontalPanel.setBorder(ComponentHelper.createScaledBorder(4, 4, 4, 4, spacing));
        horizontalPanel.add(iconFlowPanel);
        horizontalPanel.add(Box.createHorizontalStrut(2 * spacing));
        JLabel messageLabel = new JLabel(Messages.getString("Update_Error_Message"));
        horizontalPanel.add(messageLabel);
        return horizontalPanel;
    }
    
    private JPanel createButtonPanel() {
        ComponentStyler styler = new ModernComponentStyler();
        JButton tryAgainButton = new JButton(Messages.getString("Try_Again"));
        tryAgainButton.setFocusable(false);
        styler.applyRoundedStyle(tryAgainButton);
        tryAgainButton.addActionListener(e -> {
            tryAgainPressed = true;
            dispose();
        });
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 2 * spacing, spacing);
        JPanel buttonPanel = new JPanel(layout);
        // The matte border has width only on top, drawing a one-pixel divider above the button in
        // the color the look and feel gives for that key.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("ModernDialogDefaultdivider.foreground")));
        buttonPanel.add(tryAgainButton);
        return buttonPanel;
    }
}
