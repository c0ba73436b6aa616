/*
 * Modal dialog warning that an SSL connection is untrusted. It finds an SslErrorInfo in the
 * exception's cause chain, lists the certificate problems it can detect, offers a link to view the
 * certificate, and shows accept and cancel buttons. Subclasses decide what accepting does through
 * onSecurityExceptionAccepted. Each time the dialog is shown, a one-shot timer is started with a
 * TimeoutListener for it. disposeEnclosingWindow lets listeners close the window that holds a
 * clicked component.
 */
package obtator.jconnection.ssl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;

public abstract class UntrustedConnectionDialog extends JDialog {
    /**
     * 180000 milliseconds is three minutes before the timeout listener fires.
     */
    private static int TIMEOUT_MILLIS = 180000;

    private final JPanel contentPanel;

    protected abstract void onSecurityExceptionAccepted();

    public UntrustedConnectionDialog(Window parent, Exception ex) {
        super(parent);

        this.contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        String[] flags = SslErrorInfo.getCurrent();

        // findCause may return null. createDetailsBox handles that only when
        // SslErrorInfo.getCurrent() is non-null; otherwise it calls getHost on the result
        // directly.
        SslErrorInfo certInfo = StringUtils.findCause(ex, SslErrorInfo.class);

        Box detailsBox = createDetailsBox(certInfo);
        contentPanel.add(detailsBox, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        setTitle(new BundleTag("Untrusted_Connection").getDisplayName());
        setContentPane(contentPanel);
        // Packing first gives the dialog its size, so setLocationRelativeTo can center it over the
        // parent.
        pack();

        setLocationRelativeTo(getParent());

        setResizable(false);
        setModal(true);

        if (flags == null) {
            StringUtils.setMarker(new String[3]);
        }
    }

    @Override
    public void setVisible(boolean b) {
        // Every call, including setVisible(false), starts a new timer and registers another
        // WindowCloseListener.
        startTimer(TIMEOUT_MILLIS);
        super.setVisible(b);
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton acceptButton = new JButton(new BundleTag("I_understand_the_risks_continue_login").getDisplayName());
        JButton dismissButton = new JButton(MessageTags.CANCEL.getDisplayName());

        buttonPanel.add(acceptButton);
        buttonPanel.add(dismissButton);

        dismissButton.addActionListener(new CancelListener(this));
        acceptButton.addActionListener(new AcceptListener(this));

        acceptButton.setToolTipText(new BundleTag("Security_exception_will_be_remembered_while_open").getDisplayName());

        return buttonPanel;
    }

    /**
     * The title text is a format string that receives the host, or Unknown when flags are set and
     * there is no error info.
     */
    private Box createDetailsBox(SslErrorInfo info) {
        String[] flags = SslErrorInfo.getCurrent();

        InfoBox detailsBox = new InfoBox();
        String title = new BundleTag("This_Connection_is_Untrusted").getDisplayName();
        String host;
        if (flags != null) {
            host = info == null ? "Unknown" : info.getHost();
        } else {
            host = info.getHost();
        }
        detailsBox.addLabel(3, String.format(title, host));
        detailsBox.addDivider();

        if (flags != null) {
            detailsBox.addVerticalGap(3);
            if (info != null) {
                // Bullets are added independently, so one certificate can list a missing issuer, a
                // validity problem and a hostname mismatch together.
                boolean missingIssuer = info instanceof MissingIssuerCertificate;
                if (missingIssuer)
                    detailsBox.addBulletLabel(new BundleTag("The_certificate_issuer_is_missing_or_invalid").getDisplayName());

                // OK adds no bullet; only EXPIRED and NOT_YET_VALID are reported.
                switch (SslCertificateValidity.evaluateValidity(info.getCertificate())) {
                    case EXPIRED:
                        detailsBox.addBulletLabel(new BundleTag("The_certificate_has_expired").getDisplayName());
                        break;
                    case NOT_YET_VALID:
                        detailsBox.addBulletLabel(new BundleTag("The_certificate_is_not_yet_valid").getDisplayName());
                        break;
                    default:
                        break;
                }

                boolean namesOk = CertificateUtils.hostnameMatches(info.getCertificate(), info.getHost());
                if (!namesOk)
                    detailsBox.addBulletLabel(new BundleTag("Hostname_does_not_match").getDisplayName());
            }

            // no specific problem was found
            if (detailsBox.getLabelCount() == 0)
                detailsBox.addBulletLabel(new BundleTag("General_problem_verifying_certificate").getDisplayName());
        }

        detailsBox.addVerticalGap(10);

        if (flags != null) {
            if (info != null) {
                JComponent link = HtmlPaneFactory.getInstance().createLink(new BundleTag("View_Certificate").getDisplayName(), new ShowCertificateListener(this, info));
                // The link is left-aligned and capped at its preferred size so the box layout
                // neither stretches nor centers it.
                link.setAlignmentX(Component.LEFT_ALIGNMENT);
                link.setMaximumSize(link.getPreferredSize());
                detailsBox.add(link);
            }
            detailsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        }

        return detailsBox;
    }

    /**
     * The timer does not repeat, so TimeoutListener fires at most once per call. The same timer is
     * handed to WindowCloseListener.
     */
    private Timer startTimer(int timeoutMillis) {
        Timer timer = new Timer(timeoutMillis, new TimeoutListener(this));
        addWindowListener(new WindowCloseListener(this, timer));

        timer.setRepeats(false);
        timer.start();
        return timer;
    }

    /**
     * Builds a modal certificate view with a Close button. A null certInfo passes a null
     * certificate to the panel and a null host to the title.
     */
    static JDialog createViewCertificateDialog(Window parent, SslErrorInfo certInfo) {
        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton dismissButton = new JButton(MessageTags.CLOSE.getDisplayName());
        buttonPanel.add(dismissButton);

        JPanel panel = new JPanel(new BorderLayout());
        CertificateDetailsPanel certPanel = new CertificateDetailsPanel(certInfo != null ? certInfo.getCertificate() : null);
        JScrollPane scrollPane = new JScrollPane(certPanel);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        dismissButton.addActionListener(new DismissListener());

        JDialog certDialog = new JDialog(parent, CertificateFrame.buildTitle(certInfo != null ? certInfo.getHost() : null));
        certDialog.setContentPane(panel);
        certDialog.pack();
        // Using the packed preferred size as the minimum keeps the dialog from being shrunk below
        // its content.
        certDialog.setMinimumSize(certDialog.getPreferredSize());
        certDialog.setLocationRelativeTo(parent);
        certDialog.setModal(true);

        return certDialog;
    }

    /**
     * When SslErrorInfo.getCurrent() is non-null, this walks up from a component to the first
     * Window, disposes it and returns true, or returns false if none is found. When it is null,
     * nothing is disposed and the result only says whether the source is a Component.
     */
    static boolean disposeEnclosingWindow(Object source) {
        String[] flags = SslErrorInfo.getCurrent();
        boolean sourceIsComponent = source instanceof Component;

        if (flags != null) {
            if (sourceIsComponent) {
                Component c = (Component) source;

                while (c != null) {
                    if (c instanceof Window) {
                        ((Window) c).dispose();
                        return true;
                    }

                    c = c.getParent();
                }
            }

            sourceIsComponent = false;
        }

        return sourceIsComponent;
    }
}
