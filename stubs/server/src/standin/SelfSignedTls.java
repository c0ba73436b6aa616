/*
 * Stand-in helper: a TLS context with a new self-signed certificate for 127.0.0.1, made by the JDK's
 * keytool at start (no key material is kept), and a trust store file holding only that certificate,
 * which the launcher is given (javax.net.ssl.trustStore) so it trusts the stand-in. Not part of the product.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class SelfSignedTls {
    /** The trust store holds a public certificate only; its password is the JDK's usual one. */
    static final String TRUST_PASSWORD = "changeit";

    final SSLContext serverContext;
    final KeyStore trustStore;

    private SelfSignedTls(SSLContext serverContext, KeyStore trustStore) {
        this.serverContext = serverContext;
        this.trustStore = trustStore;
    }

    static SelfSignedTls create(String name) throws Exception {
        Path dir = Files.createTempDirectory("standin-tls");
        File store = dir.resolve(name + ".p12").toFile();
        char[] password = UUID.randomUUID().toString().toCharArray();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1, OU=Stand-in " + name,
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, new SecureRandom());
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(name, keyStore.getCertificate(name));
            return new SelfSignedTls(context, trust);
        } finally {
            store.delete();
            dir.toFile().delete();
        }
    }

    /** Writes the trust store (certificate only) to the file. */
    void writeTrustStore(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, TRUST_PASSWORD.toCharArray());
        }
    }
}
