/*
 * Builds the vertical Swing view shown while a notification-based second-factor approval is
 * pending. Top to bottom it holds the dialog's top panel, a scaled icon, a title naming the
 * delivery target, instruction text, a status line, the dialog's SMS link panel and, outside
 * compact layout, a cancel button. Text comes from MessageTags, colours from UIManager and font
 * sizes from Dimens. The owning SmsAuthDialog must already be able to build its top and link
 * panels when the constructor runs. onNotificationSent later hides the status checkmark.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import trader.common.ImageProvider;
import obtator.Dimens;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.LoginDialogsMgr;
import obtator.jclient.LoginSpacing;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.SplashScreen;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.tag.MessageTags;

public class IbKeyNotificationPanel extends JPanel {

    /**
     * Base icon edge in pixels: 140 when the login dialogs manager is enabled, 240 otherwise. It
     * is fixed once, when the class loads.
     */
    private static final int ICON_SIZE = LoginDialogsMgr.isEnabled() ? 140 : 240;

    /**
     * Owning dialog; it supplies the sub-panels, the layout mode, the delivery target and the
     * cancel action.
     */
    private SmsAuthDialog authContext;

    /** Holds the status checkmark label */
    private JPanel notificationPanel;

    private JLabel iconLabel;

    /**
     * Status line, hidden again by onNotificationSent.
     */
    private final JLabel checkmarkLabel = new JLabel("✓ " + MessageTags.NOTIFICATION_STATUS);

    public IbKeyNotificationPanel(SmsAuthDialog context) {
        authContext = context;
        buildUI();
    }

    private void buildUI() {
        int mode;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));

        // The top panel is added first so it sits above the content in the Y-axis box. The content
        // goes into vPanel, a BorderLayout whose south slot may later hold the cancel button.
        add(this.authContext.createTopPanel(false));
        JPanel vPanel = new JPanel(new BorderLayout());
        vPanel.setOpaque(false);
        add(vPanel);

        mode = AuthMessageBase.getMode();
        JPanel panel;
        panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.CENTER_ALIGNMENT);

        // The icon is read through an ImageProvider stored in the look-and-feel table, so the
        // theme must register this key.
        ImageProvider imageProvider = (ImageProvider)UIManager.get("LoginibkeyNotificationIcon");
        Image icon = imageProvider.getImage();

        // With mode 0 the icon edge is ICON_SIZE times the splash screen scale factor when the
        // manager is enabled, for example 140 * 1.5 = 210. When the manager is off, the plain 240
        // is used.
        int iconSize = LoginDialogsMgr.isEnabled() ? 1 : 0;
        if (mode == 0) {
            if (iconSize != 0) {
                iconSize = (int)(ICON_SIZE * SplashScreen.scale.getFactor());
            } else {
                iconSize = ICON_SIZE;
            }
        }

        iconLabel = new JLabel(new ImageIcon(icon.getScaledInstance(iconSize, iconSize, Image.SCALE_DEFAULT)));
        iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.add(iconLabel);

        // Three fonts: the base size, four points larger for the title, and two points smaller for
        // instructions in compact layout.
        Font font = BaseLoginWindow.getInstance().deriveFont(getFont(), Dimens.getFontSize());
        Font derive = BaseLoginWindow.getInstance().deriveFont(font, Dimens.getFontSize() + 4);
        Font derive2 = BaseLoginWindow.getInstance().deriveFont(font, Dimens.getFontSize() - 2);
        // Strut height is small in compact layout and extra large otherwise.
        Component space = LoginSpacing.verticalStrut(this.authContext.isCompactLayout() ? ModernLoginUIConstants.Size.S
                : ModernLoginUIConstants.Size.XL);
        panel.add(LoginSpacing.verticalStrut(3));
        String message = this.authContext.getDeliveryTarget();

        JPanel panelProxy = panel;
        // The title is the NOTIFICATION_TITLE tag formatted with the delivery target.
        String phoneProxy = MessageTags.NOTIFICATION_TITLE.format(message);
        Font fontProxy = derive;
        // With mode 0 the title is added in the large font. The instruction text, with %s replaced
        // by the target, then takes its place for the shared add below, using the smaller font in
        // compact layout and the base font otherwise.
        if (mode == 0) {
            panelProxy.add(ComponentFactory.createLabel(phoneProxy, fontProxy,
                    UIManager.getColor("LoginAuthenticationSMS.foreground")));
            panel.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));
            panelProxy = panel;
            phoneProxy = jutils.TextUtils.replace(MessageTags.NOTIFICATION_INSTRUCTION.getText(), "%s", message).toString();
            if (this.authContext.isCompactLayout()) {
                fontProxy = derive2;
            } else {
                fontProxy = font;
            }
        }

        panelProxy.add(ComponentFactory.wrapInPanel(ComponentFactory.createLabel(phoneProxy, fontProxy,
                UIManager.getColor("LoginAuthenticationSMSInstruction.foreground"))));

        panel.add(space);
        notificationPanel = new JPanel();
        notificationPanel.setOpaque(false);
        // The checkmark and a blank label sit side by side in a JPanel using its default
        // FlowLayout.
        notificationPanel.add(checkmarkLabel);
        notificationPanel.add(new JLabel(" "));
        panel.add(ComponentFactory.wrapInPanel(notificationPanel));

        panel.add(ComponentFactory.wrapInPanel(this.authContext.createSmsLinkPanel()));
        panel.add(space);

        vPanel.add(panel);

        SmsAuthDialog context = this.authContext;

        // Compact layout with mode 0 ends here, so that view has no cancel button.
        if (mode == 0 && context.isCompactLayout()) {
            return;
        }

        context = this.authContext;
        // The cancel button uses the dialog's cancel action with the DEFAULT style and goes into
        // the south of vPanel.
        JButton button = context.cancelAction.createStyledButton(font, ModernUIUtils.ButtonStyle.DEFAULT);
        button.setOpaque(false);
        BaseLoginWindow.getInstance().applyButtonStyle(button);
        vPanel.add(ComponentFactory.wrapInPanel(button), BorderLayout.SOUTH);

        // Focus is requested through invokeLater so it runs on the event thread after the current
        // construction work finishes.
        SwingUtilities.invokeLater(() -> {
            button.requestFocus();
        });

        return;
    }

    /**
     * Only hides the checkmark; nothing in this class shows it again.
     */
    public void onNotificationSent() {
        checkmarkLabel.setVisible(false);
    }
}
