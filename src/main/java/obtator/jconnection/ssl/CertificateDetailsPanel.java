/*
 * Builds a Swing panel that lists an X.509 certificate's subject, issuer, validity details and
 * fingerprints as aligned label and value rows under GroupLayout. createLayout must run first,
 * because the heading, separator and row helpers append to the groups it creates. The vertical
 * sequence shows components in the order they are added. Any exception while reading the
 * certificate ends the content with a parse-failure heading.
 */
package obtator.jconnection.ssl;

import java.awt.Font;
import java.security.cert.X509Certificate;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obtator.trader.common.tag.BundleTag;

public class CertificateDetailsPanel extends JPanel {

    private GroupLayout layout;
    private GroupLayout.Group horizontalGroup;
    private GroupLayout.Group labelColumn;
    private GroupLayout.Group valueColumn;
    private GroupLayout.Group verticalGroup;
    private final Font labelFont;

    private final CertificateField[] subjectFields;
    private final CertificateField[] detailFields;
    private final CertificateField[] fingerprintFields;

    public CertificateDetailsPanel(X509Certificate cert) {
        super(null);

        // The same CN, O and OU fields serve both the subject and the issuer sections, so both
        // parsed names are looked up by the same keys.
        subjectFields = new CertificateField[]{
                new CertificateField("CN",
                        new BundleTag("Common_Name")),
                new CertificateField("O",
                        new BundleTag("Organization")),
                new CertificateField("OU",
                        new BundleTag("Organizational_Unit"))
        };

        detailFields = new CertificateField[]{
                new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.SERIAL_NUMBER_KEY,
                        new BundleTag("Serial_Number")),
                new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.ISSUED_ON_KEY,
                        new BundleTag("Issued_On")),
                new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.EXPIRES_ON_KEY,
                        new BundleTag("Expires_On")),
                new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.SAN_KEY,
                        new BundleTag("Subject_Alternative_Name"))
        };

        fingerprintFields = new CertificateField[]{
                new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.FINGER_PRINT_SHA1_KEY,
                        new BundleTag("Certificate_Fingerprint_SHA1")),
                new CertificateField(SslCertificateParserUtility.CertificateDetailProperties.FINGER_PRINT_MD5_KEY,
                        new BundleTag("Certificate_Fingerprint_MD5"))
        };

        GroupLayout layout = createLayout();
        setLayout(layout);

        // The font must be set before any heading or row is added, since those helpers derive
        // their fonts from it.
        this.labelFont = CertificateFrame.getTheme()
                .baseFont();

        // A null certificate, which createViewCertificateDialog can pass, throws at getSubjectDN
        // after the first heading and separator are in place. The failure heading then appears
        // below them.
        try {
            final String issuedToHeading = new BundleTag("Issued_To").getDisplayName() + ":";
            addHeading(issuedToHeading);
            addSeparator();

            // Gaps are 5 pixels between a separator and its rows and 10 pixels between sections.
            verticalGroup.addGap(5);

            addFieldRows(subjectFields, CertificateUtils.parseName(cert.getSubjectDN()));

            verticalGroup.addGap(10);

            final String issuedByHeading = new BundleTag("Issued_By").getDisplayName() + ":";
            addHeading(issuedByHeading);
            addSeparator();

            verticalGroup.addGap(5);

            addFieldRows(subjectFields, CertificateUtils.parseName(cert.getIssuerDN()));

            verticalGroup.addGap(10);

            // One parsed map feeds both the detail rows and the fingerprint rows.
            CertificateFieldMap<?, ?> oidDetails = CertificateUtils.parseCertificate(cert);
            addFieldRows(detailFields, oidDetails);

            verticalGroup.addGap(10);

            addFieldRows(fingerprintFields, oidDetails);
        } catch (Exception e) {
            String logMsg = e.getMessage();

            CertificateFrame.LOG.info(logMsg, e);

            String parseFailedHeading = new BundleTag("Unable_to_parse_certificate").getDisplayName();
            addHeading(parseFailedHeading);
        }

    }

    /**
     * Each field becomes a label in the left column and a value in the right column, joined in a
     * baseline-aligned row of the vertical sequence. A key with no value shows the localized
     * not-part-of-certificate text in angle brackets.
     */
    private void addFieldRows(CertificateField[] fields, CertificateFieldMap<?, ?> certificateFieldMap) {
        String[] flags = SslErrorInfo.getCurrent();
        for (CertificateField field : fields) {
            JLabel entryLabel = new JLabel(field.getLabel() + ":");
            entryLabel.setFont(labelFont);

            Object value = certificateFieldMap.get(field.getKey());
            String displayValue;
            if (value != null) {
                displayValue = value.toString();
            } else {
                displayValue = "<" + new BundleTag("Not_Part_of_Certificate").getDisplayName() + ">";
            }

            JLabel fieldLabel = new JLabel(displayValue);
            fieldLabel.setFont(labelFont);

            add(entryLabel);
            add(fieldLabel);

            verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(entryLabel).addComponent(fieldLabel));
            labelColumn.addComponent(entryLabel);
            valueColumn.addComponent(fieldLabel);

            // When SslErrorInfo.getCurrent() returns null, only the first field of each group is
            // added.
            if (flags == null) break;
        }

    }

    private void addHeading(String text) {
        JLabel headingLabel = new JLabel(text);
        add(headingLabel);
        // Headings use the label font one point larger and span the full width through
        // horizontalGroup.
        headingLabel.setFont(labelFont.deriveFont(labelFont.getSize() + 1f));

        verticalGroup.addComponent(headingLabel);
        horizontalGroup.addComponent(headingLabel);
    }

    private void addSeparator() {
        JComponent sep = CertificateFrame.createSeparator();
        add(sep);

        verticalGroup.addComponent(sep);
        horizontalGroup.addComponent(sep);
    }

    /**
     * The horizontal layout is a parallel group that holds the full-width headings and separators
     * beside a sequence of label column, 15-pixel gap and value column. This keeps every label
     * lined up across all sections.
     */
    private GroupLayout createLayout() {
        layout = new GroupLayout(this);

        layout.setAutoCreateContainerGaps(true);

        this.verticalGroup = layout.createSequentialGroup();
        this.horizontalGroup = layout.createParallelGroup();
        GroupLayout.Group labelValueGroup = layout.createSequentialGroup();

        labelColumn = layout.createParallelGroup();
        valueColumn = layout.createParallelGroup();

        labelValueGroup.addGroup(labelColumn)
                .addGap(15)
                .addGroup(valueColumn);

        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(horizontalGroup)
                .addGroup(labelValueGroup));
        layout.setVerticalGroup(verticalGroup);

        return layout;
    }
}
