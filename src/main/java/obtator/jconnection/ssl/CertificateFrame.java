/*
 * Frame that shows a certificate's details in a scrolling panel, plus shared helpers for the
 * title, theme palette and separators used by the certificate views.
 */
package obtator.jconnection.ssl;

import java.awt.Dimension;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.Pallet;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.BundleTag;

public class CertificateFrame extends JFrame {
    static final Logger LOG = LogManager.getLogger(CertificateFrame.class);

    private final X509Certificate certificate;

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    public CertificateFrame(X509Certificate cert, String host) {
        super(buildTitle(host));
        getContentPane().add(new JScrollPane(new CertificateDetailsPanel(cert)));
        certificate = cert;
    }

    /**
     * When SslErrorInfo.getCurrent() is non-null, a non-empty host is shown in parentheses, so
     * bundle text Certificate and host alpha give Certificate (alpha), and an empty or null host
     * adds nothing. Otherwise the host is appended directly.
     */
    public static String buildTitle(String host) {
        String[] flags = SslErrorInfo.getCurrent();
        String title = new BundleTag("Certificate").getDisplayName();
        String suffix = host;
        if (flags != null)
            suffix = StringUtils.isNotEmpty(suffix) ? " (" + host + ")" : "";
        return title + suffix;
    }

    public static Pallet getTheme() {
        return ThemeManager.currentPrimaryPallet();
    }

    /**
     * The separator is 2 pixels high and stretches to any width up to 65535. When
     * StringUtils.getMarker() is null, it also stores a one-element array through
     * SslErrorInfo.setCurrent.
     */
    public static JComponent createSeparator() {
        JComponent sep = new SslSpacer();

        Pallet pallet = getTheme();

        sep.setBorder(BorderFactory.createEtchedBorder(pallet.highlight(), pallet.shadow()));
        sep.setMinimumSize(new Dimension(0, 2));
        sep.setMaximumSize(new Dimension(65535, 2));

        if (StringUtils.getMarker() == null) {
            SslErrorInfo.setCurrent(new String[1]);
        }

        return sep;
    }
}
