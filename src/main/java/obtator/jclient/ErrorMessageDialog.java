/*
 * Builds an application-modal error dialog with a fixed 48-unit error icon on the left, the
 * message in a read-only themed pane in the centre, the caller's icon below it, and one centred
 * Close button. Content is built in the constructor, then the dialog is packed and centred on its
 * owner. The Close button and the cancel binding use one CloseDialogAction, so either way the
 * dialog is disposed.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obtator.Dimens;
import obtator.jtscomponents.MnemonicPanel;
import obtator.jtscomponents.plaf.Theme;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.DialogUtils;
import obtator.jutils.MessagePane;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.CachedImageIcon;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;

/**
* Simple error dialog with a text message and a button at the bottom.
*/
public class ErrorMessageDialog extends JDialog {
    public ErrorMessageDialog(Window owner,
                              String title,
                              String message,
                              Icon icon) {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // shown.
        super(owner, title, ModalityType.APPLICATION_MODAL);

        buildContent(message, icon);
        pack();
        setLocationRelativeTo(owner);
    }

    private void buildContent(String message, Icon icon) {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout(10, 20));
        contentPane.add(mainPanel, BorderLayout.CENTER);
        // The empty border pads the content: 20 pixels above, 15 at the sides, 10 below.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 10, 15));
        mainPanel.add(createMessagePanel(message, icon), BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        Dimens.applyTo(contentPane);
    }

    private JPanel createMessagePanel(String message, Icon icon) {
        JPanel messagePanel = new JPanel(new BorderLayout(10, 20));
        // The caller's icon goes below the message; a null icon yields an empty JLabel.
        messagePanel.add(createIconLabel(icon), BorderLayout.SOUTH);
        // The error icon size comes from Dimens.scale(48), not a fixed pixel count.
        CachedImageIcon errorIcon = new CachedImageIcon("error", Dimens.scale(48));
        messagePanel.add(new JLabel(errorIcon.getIcon()), BorderLayout.WEST);
        messagePanel.add(createMessageArea(message), BorderLayout.CENTER);
        return messagePanel;
    }

    /**
     * The pane is read-only, has no border and uses the theme's secondary colours, so the message
     * blends into the dialog.
     */
    private MessagePane createMessageArea(String message) {
        MessagePane messageArea = new MessagePane(message);
        Theme theme = ThemeManager.current();
        messageArea.setEditable(false);
        messageArea.setBorder(null);
        messageArea.setForeground(theme.secondaryPallet().foreground());
        messageArea.setBackground(theme.secondaryPallet().background());
        messageArea.setFont(DialogUtils.getMessageFont());
        return messageArea;
    }

    private JLabel createIconLabel(Icon icon) {
        return new JLabel(icon);
    }

    private JPanel createButtonPanel() {
        TwsButtonAction closeAction =
                new CloseDialogAction(this, MessageTags.CLOSE);
        // The same action is bound as the dialog's cancel action and used for the button, so both
        // close through closeDialog.
        ComponentHelper.bindCancelAction(this, closeAction);
        MnemonicPanel buttonsPanel = new MnemonicPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.add(closeAction.createRegisteredButton(false));
        // Mnemonics are refreshed after the button is added so the panel can assign one to it.
        buttonsPanel.refreshMnemonics();
        return buttonsPanel;
    }

    /*package*/
    final void closeDialog() {
       super.dispose();
    }
}
