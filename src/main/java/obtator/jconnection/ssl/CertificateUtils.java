/*
 * Static helpers that read an X.509 certificate for display and for host checks. parseCertificate
 * fills an ordered map under the SslCertificateParserUtility keys. parseName splits a
 * distinguished name into attribute values. hostnameMatches compares a host with the certificate's
 * DNS and IP alternative names, or with its CN when it has none. hex formats serials and
 * fingerprints as colon-separated upper-case byte pairs.
 */
package obtator.jconnection.ssl;

import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import obtator.jconnection.ssl.SslCertificateParserUtility.CertificateDetailProperties;

/**
 * Reads the fields the certificate viewer and the untrusted-connection dialog show.
 */
public final class CertificateUtils {
    /**
     * General-name type tags from the X.509 standard: 2 is dNSName and 7 is iPAddress; all other
     * types are ignored.
     */
    private static final int SAN_DNS = 2;
    private static final int SAN_IP = 7;

    private CertificateUtils() {
    }

    /**
     * Attribute values of a distinguished name by attribute type, e.g. CN, O, OU.
     */
    public static CertificateFieldMap<String, String> parseName(Principal name) throws InvalidNameException {
        CertificateFieldMap<String, String> result = new CertificateFieldMap<>();
        List<Rdn> rdns = new LdapName(name.getName()).getRdns();
        // LdapName lists the most significant part first from the end
        for (int i = rdns.size() - 1; i >= 0; i--) {
            Rdn rdn = rdns.get(i);
            // Types are upper-cased, so cn becomes CN; with putIfAbsent the first value met in
            // this order wins, so for OU=x, OU=y the value x is kept.
            result.putIfAbsent(rdn.getType().toUpperCase(Locale.ROOT), String.valueOf(rdn.getValue()));
        }
        return result;
    }

    public static CertificateFieldMap<String, String> parseCertificate(X509Certificate cert) throws CertificateParsingException {
        // Dates use the default locale's medium date and time format.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        CertificateFieldMap<String, String> result = new CertificateFieldMap<>();
        // toByteArray can add a leading sign byte, so a serial of 255 shows as 00:FF.
        result.put(CertificateDetailProperties.SERIAL_NUMBER_KEY, hex(cert.getSerialNumber().toByteArray()));
        result.put(CertificateDetailProperties.ISSUED_ON_KEY, format.format(cert.getNotBefore()));
        result.put(CertificateDetailProperties.EXPIRES_ON_KEY, format.format(cert.getNotAfter()));
        List<String> names = getAlternativeNames(cert);
        // The alternative-names row appears only when the certificate has DNS or IP names.
        if (!names.isEmpty()) {
            result.put(CertificateDetailProperties.SAN_KEY, String.join(", ", names));
        }
        result.put(CertificateDetailProperties.FINGER_PRINT_SHA1_KEY, fingerprint(cert, "SHA-1"));
        result.put(CertificateDetailProperties.FINGER_PRINT_MD5_KEY, fingerprint(cert, "MD5"));
        return result;
    }

    /**
     * Whether the host is one of the certificate's DNS or IP alternative names (a leading "*."
     * matches one label), or its CN when it has none.
     */
    public static boolean hostnameMatches(X509Certificate cert, String host) {
        if (cert == null || host == null) {
            return false;
        }
        try {
            List<String> names = getAlternativeNames(cert);
            // The CN is used only when there are no DNS or IP alternative names at all.
            if (names.isEmpty()) {
                String cn = parseName(cert.getSubjectX500Principal()).get("CN");
                if (cn != null) {
                    names.add(cn);
                }
            }
            for (String name : names) {
                if (name.equalsIgnoreCase(host)) {
                    return true;
                }
                if (name.startsWith("*.")) {
                    int dot = host.indexOf('.');
                    if (dot > 0 && host.substring(dot + 1).equalsIgnoreCase(name.substring(2))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any read failure is logged and gives no match.
            CertificateFrame.LOG.info("Cannot read certificate names", e);
        }
        return false;
    }

    static String fingerprint(X509Certificate cert, String algorithm) {
        try {
            // The digest is taken over the DER encoding of the whole certificate.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(cert.getEncoded());
            return hex(digest);
        } catch (Exception e) {
            // A failure gives an empty string.
            return "";
        }
    }

    private static List<String> getAlternativeNames(X509Certificate cert) throws CertificateParsingException {
        List<String> names = new ArrayList<>();
        Collection<List<?>> entries = cert.getSubjectAlternativeNames();
        if (entries != null) {
            for (List<?> entry : entries) {
                // Each entry is a list holding an Integer type tag followed by the name's value.
                int type = (Integer) entry.get(0);
                if (type == SAN_DNS || type == SAN_IP) {
                    names.add(String.valueOf(entry.get(1)));
                }
            }
        }
        return names;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Formatter treats a negative byte as unsigned, so bytes 0x0A and 0xFF give 0A:FF.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
