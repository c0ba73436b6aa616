/*
 * The SslErrorInfo subtype for a chain that cannot be traced to a trusted issuer.
 */
package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

/**
 * Verification failed because no trusted issuer chain leads to the certificate.
 */
public class MissingIssuerCertificate extends SslErrorInfo {

    public MissingIssuerCertificate(String host, X509Certificate certificate, Throwable cause) {
        super(host, certificate, cause);
    }
}
