/*
 * Classifies an X.509 certificate as valid, expired or not yet valid by calling checkValidity
 * against the current time. A null certificate yields NOT_YET_VALID only when
 * SslErrorInfo.getCurrent() is non-null; otherwise it throws NullPointerException.
 */
package obtator.jconnection.ssl;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public enum SslCertificateValidity {

    OK,
    NOT_YET_VALID,
    EXPIRED;

    public static SslCertificateValidity evaluateValidity(X509Certificate certificate) {
        String[] currentString = SslErrorInfo.getCurrent();
        if (currentString != null && certificate == null)
            return NOT_YET_VALID;
        try {
            certificate.checkValidity();
            return OK;
        } catch (CertificateExpiredException c) {
            return EXPIRED;
        } catch (CertificateNotYetValidException c) {
            return NOT_YET_VALID;
        }
    }
}
