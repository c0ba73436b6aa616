/*
 * Holds the runtime-only set of certificates the user accepted and builds TLS socket factories
 * that check servers against the JVM trust store and then the host name. A failed check throws an
 * SslErrorInfo, or a MissingIssuerCertificate when the chain lacks a trusted issuer. A recorded
 * acceptance makes the same host and certificate pass without asking again. Entries are keyed by
 * SslErrorInfo.getDisplayName, so record and isRecorded must both use that form.
 */
package obtator.jconnection.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Remembers, while the program runs, the certificates the user chose to trust, and builds the TLS
 * socket factories that honour those choices.
 */
public class LoginLogs {
    static final Logger LOG = LogManager.getLogger(LoginLogs.class);
    private static final LoginLogs INSTANCE = new LoginLogs();

    /**
     * A concurrent set, because it can be read and written from different threads; it is never
     * persisted.
     */
    private final Set<String> accepted = ConcurrentHashMap.newKeySet();

    public static LoginLogs getInstance() {
        return INSTANCE;
    }

    void record(String name) {
        accepted.add(name);
        LOG.info("Certificate accepted by the user: {}", name);
    }

    boolean isRecorded(String name) {
        return accepted.contains(name);
    }

    /**
     * Verifies the server with the JVM's trust store. A failure becomes an SslErrorInfo for the
     * host, unless the user has accepted that certificate before.
     */
    public SSLSocketFactory createSocketFactory(final String host) throws java.io.IOException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the JVM's default trust store.
            tmf.init((KeyStore) null);
            X509TrustManager system = null;
            // When several X509 trust managers are returned, the last one is used.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    system = (X509TrustManager) tm;
                }
            }
            final X509TrustManager delegate = system;
            X509TrustManager checking = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    delegate.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        delegate.checkServerTrusted(chain, authType);
                        // Runs only after the chain check passes; a mismatch goes to the same
                        // handler as a chain failure.
                        if (!CertificateUtils.hostnameMatches(chain[0], host)) {
                            throw new CertificateException("Hostname does not match: " + host);
                        }
                    } catch (CertificateException e) {
                        // MissingIssuerCertificate is used for a lone certificate that is not
                        // self-issued, or for any path-building failure; a self-issued single
                        // certificate with another failure becomes a plain SslErrorInfo.
                        SslErrorInfo info = chain.length == 1 && !chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())
                                || isPathFailure(e) ? new MissingIssuerCertificate(host, chain[0], e) : new SslErrorInfo(host, chain[0], e);
                        // A recorded host and fingerprint pair passes silently, so the user is not
                        // asked again during this run.
                        if (isRecorded(info.getDisplayName())) {
                            return;
                        }
                        // Thrown as a CertificateException, so the handshake fails with it in the
                        // cause chain, where LoginState.askToContinue looks for it.
                        throw info;
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return delegate.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered; a null random source selects
            // the default.
            context.init(null, new TrustManager[] { checking }, null);
            return context.getSocketFactory();
        } catch (java.security.GeneralSecurityException e) {
            // Any setup failure surfaces as an IOException to socket-creating callers.
            throw new java.io.IOException("TLS is not available", e);
        }
    }

    private static boolean isPathFailure(Throwable e) {
        // Walks the whole cause chain, because the path failure is often wrapped.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof java.security.cert.CertPathValidatorException
                    || t.getClass().getName().endsWith("SunCertPathBuilderException")) {
                return true;
            }
        }
        return false;
    }
}
