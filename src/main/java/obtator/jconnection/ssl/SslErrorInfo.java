/*
 * Exception that carries the host and the server certificate that failed verification. Its display
 * name is the key under which a user's acceptance is remembered for the run.
 */
package obtator.jconnection.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A server certificate that failed verification, with the host it was presented for.
 */
public class SslErrorInfo extends CertificateException {
    private static String[] current = new String[0];

    private final String host;
    /**
     * Transient, so a deserialised copy has no certificate.
     */
    private final transient X509Certificate certificate;

    public SslErrorInfo(String host, X509Certificate certificate, Throwable cause) {
        // The underlying verification error is kept as the cause.
        super("Untrusted certificate for " + host, cause);
        this.host = host;
        this.certificate = certificate;
    }

    public String getHost() {
        return host;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Host and SHA-1 fingerprint: what a user's decision to trust is remembered under.
     */
    public String getDisplayName() {
        // For example, the result is the host, a space and colon-separated hex pairs; if hashing
        // fails, only the host and a space remain.
        return host + " " + CertificateUtils.fingerprint(certificate, "SHA-1");
    }

    public static String[] getCurrent() {
        return current;
    }

    public static void setCurrent(String[] value) {
        current = value;
    }
}
