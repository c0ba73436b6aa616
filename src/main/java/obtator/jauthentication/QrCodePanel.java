/*
 * Builds the QR login view: a title, two instruction lines, a QR image encoding the dialog's phone
 * number string, and a link that switches the owning SmsAuthDialog to SMS code entry.
 * encodeQrImage draws the image from a ZXing BitMatrix. When encoding throws or is skipped, the
 * label keeps the failure message text instead of an image.
 */
package obtator.jauthentication;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.Dimens;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.LoginDialogsMgr;
import obtator.jclient.LoginSpacing;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.SplashScreen;
import obtator.ji18n.Messages;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;

public class QrCodePanel extends JPanel {

    private static final Logger LOG = LogManager.getLogger(QrCodePanel.class);

    /**
     * Base QR edge in pixels, before any splash-screen scaling.
     */
    private static final int QR_SIZE = 180;

    private SmsAuthDialog authContext;
    private JLabel qrLabel;

    public QrCodePanel(SmsAuthDialog context) {
        authContext = context;
        buildUI();
    }

    private void buildUI() {
        int flags;
        flags = AuthMessageBase.getProtocolFlags();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));

        JPanel vPanel = new JPanel(new BorderLayout());
        vPanel.setOpaque(false);
        add(vPanel);

        // title, instructions and QR image
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.CENTER_ALIGNMENT);

        Font font = BaseLoginWindow.getInstance().deriveFont(getFont(), Dimens.getFontSize());
        Font derive = BaseLoginWindow.getInstance().deriveFont(font, Dimens.getFontSize() + 4);
        panel.add(ComponentFactory.createLabel(Messages.get("Login_with_QR_code"), derive,
                UIManager.getColor("LoginAuthenticationSMS.foreground")));
        panel.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.M));

        panel.add(ComponentFactory.createLabel(Messages.get("Scan_the_QR_code_from"), font,
                UIManager.getColor("ModerngrayText.foreground04")));
        panel.add(ComponentFactory.createLabel(Messages.get("your_Primary_Authentication_device"), font,
                UIManager.getColor("ModerngrayText.foreground04")));
        panel.add(LoginSpacing.verticalStrut(ModernLoginUIConstants.Size.L));

        // Fallback label, replaced only when an image is produced.
        qrLabel = new JLabel(Messages.get("Failed_to_generate_QR_Code"));
        try {
            // size first acts as a flag for a non-empty phone number. With nonzero protocol flags
            // and an empty number nothing is encoded. Otherwise the edge becomes 180, or 180 times
            // the scale factor when the manager is enabled, for example 180 * 2.0 = 360.
            int size = StringUtils.isNotEmpty(authContext.getPhoneNumber()) ? 1 : 0;
            if (flags == 0 || size != 0) {
                if (flags != 0) {
                    if (LoginDialogsMgr.isEnabled()) {
                        size = (int) (QR_SIZE * SplashScreen.scale.getFactor());
                    } else {
                        size = QR_SIZE;
                    }
                }
                BufferedImage qrImage = encodeQrImage(authContext.getPhoneNumber(), size, size);
                qrLabel = new JLabel(new ImageIcon(qrImage));
            }
        } catch (Exception e) {
            // Any exception, including ZXing's WriterException, is logged by message only, and the
            // fallback label is shown.
            LOG.error("Error on generating QR code. {}", e.getMessage());
        }
        qrLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.add(qrLabel);

        // The link runs onEnterCodeLinkClicked when clicked.
        JTextPane enterCode = HtmlPaneFactory.getInstance().createLink(Messages.get("Modern_SMS_Dialog_Enter_Code_Link"), this::onEnterCodeLinkClicked);
        BaseTheme.updateTextPaneStyle(enterCode, false);
        enterCode.setOpaque(false);
        // The empty border adds 20 pixels above the link and 50 below it.
        enterCode.setBorder(BorderFactory.createEmptyBorder(20, 0, 50, 0));
        panel.add(ComponentFactory.wrapInPanel(enterCode));

        vPanel.add(panel);
    }

    /**
     * Returns an RGB image exactly width by height. It is first filled white, then each set module
     * of the matrix is painted black one pixel at a time.
     */
    private static BufferedImage encodeQrImage(String content, int width, int height) throws WriterException {
        BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        int mode;
        Graphics2D g = (Graphics2D)bufferedImage.getGraphics();
        g.setColor(Color.WHITE);
        mode = AuthMessageBase.getMode();
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);

        int i = 0;
        // With mode 0, i walks the columns and j the rows. cell starts as the column index, so the
        // while test ends the scan once i reaches width. Inside, cell is reused for the module
        // bit, and continue columns resets it to the next column.
        columns:
        while (true) {
            int cell = i;
            while (cell < width) {
                int j = 0;

                while (true) {
                    if (j < height) {
                        cell = encode.get(i, j) ? 1 : 0;
                        if (mode != 0) {
                            break;
                        }

                        if (cell != 0) {
                            bufferedImage.setRGB(i, j, Color.BLACK.getRGB());
                        }

                        ++j;
                        continue;
                    }

                    ++i;

                    if (mode != 0) {
                        return bufferedImage;
                    }
                    continue columns;
                }
            }

            return bufferedImage;
        }
    }

    private void onEnterCodeLinkClicked(ActionEvent e) {
        // Delegates to the dialog's showSmsInputView.
        authContext.showSmsInputView();
    }
}
