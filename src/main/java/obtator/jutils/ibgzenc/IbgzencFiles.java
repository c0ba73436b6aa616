package obtator.jutils.ibgzenc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Static helpers for streams and files in the encrypted format.
 */
public class IbgzencFiles {

    public static final String EXTENSION = ".ibgzenc";

    private IbgzencFiles() {
    }

    /**
     * Encrypts the contents of an input stream
     *
     * @param in  the input stream
     * @param out the output stream
     * @param key the encryption key
     * @param keyId the identifier of the encryption key
     * @throws IOException if something fails
     */
    public static void encrypt(InputStream in, OutputStream out, byte[] key, String keyId) throws IOException {
        Objects.requireNonNull(in, "in is null");
        Objects.requireNonNull(out, "out is null");
        Objects.requireNonNull(key, "key is null");
        Objects.requireNonNull(keyId, "keyId is null");

        // Copies byte by byte. The encrypting stream is closed when the copy ends or fails, but in
        // is not closed here.
        try (OutputStream os = new EncryptingOutputStream(out, key, keyId)) {
            int b;
            while((b = in.read()) != -1)
                os.write(b);
        }
    }

    /**
     * Decrypts an encrypted input stream
     *
     * @param in  the input stream with encrypted data
     * @param out the output stream for decrypted data
     * @param key the decryption key
     * @throws IOException in case of I/O error
     */
    public static void decrypt(InputStream in, OutputStream out, byte[] key) throws IOException {
        Objects.requireNonNull(in, "in is null");
        Objects.requireNonNull(out, "out is null");
        Objects.requireNonNull(key, "key is null");

        // Copies byte by byte until end of stream. out is neither flushed nor closed here.
        try (InputStream is = new EncryptedChunkInputStream(in, key)) {
            int b;
            while ((b = is.read()) != -1) {
                out.write(b);
            }
        }
    }

    /**
     * Checks if the input file is encrypted, based on its header block
     *
     * @param file the file to check
     * @return true if the file is encrypted
     */
    public static boolean isEncrypted(Path file) {
        // Only the header is checked, so no key is needed. Any IOException, including a missing
        // file or a short or wrong header, yields false.
        Objects.requireNonNull(file, "file is null");

        StreamHeader sh = null;
        try {
            sh = EncryptedFileReader.create().readFile(file).decrypt();
        } catch (IOException ignore) {
        }
        return sh != null;
    }
}
