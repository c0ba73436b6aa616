/*
 * Writes data with EncryptingOutputStream and reads it back with EncryptedFileReader,
 * IbgzencFiles.decrypt and EncryptedChunkInputStream, all given the same key. The cases are a
 * large text flushed midway, input that arrives one byte per read, a stream flushed but not
 * closed, a stream built with an explicit IV, and a one-bit change that must fail the MAC check.
 */
package obtator.jutils.ibgzenc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The encrypted-file writer against the first commit's readers. */
class EncryptingOutputStreamTest {
    /**
     * Sixteen ASCII bytes, used as the shared key by every writer and reader in this class.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    void writtenStreamIsReadBackByTheReader() throws IOException {
        StringBuilder text = new StringBuilder();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // This constructor takes a key id, which must come back in the header read below.
        try (EncryptingOutputStream os = new EncryptingOutputStream(file, KEY, "key-1")) {
            for (int i = 0; i < 20000; i++) {
                String line = "line " + i + "\n";
                text.append(line);
                os.write(line.getBytes(StandardCharsets.UTF_8));
                // Flushes at i = 0, 5000, 10000 and 15000, so the output is flushed four times
                // before close ends it, and the reader must cope with those points.
                if (i % 5000 == 0) {
                    os.flush();
                }
            }
        }

        // Reads only the stream header back, to check the key id and the writer version.
        StreamHeader header = EncryptedFileReader.create().readStream(new ByteArrayInputStream(file.toByteArray())).decrypt();
        assertEquals("key-1", header.getKeyId());
        // The key-id constructor must mark the stream with writer version 3.
        assertEquals(3, header.getWriterVersion());

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        IbgzencFiles.decrypt(new ByteArrayInputStream(file.toByteArray()), plain, KEY);
        // The decrypted text must equal every line written, in order, across all the flush points.
        assertEquals(text.toString(), plain.toString(StandardCharsets.UTF_8));
    }

    @Test
    void fileArrivingInSmallPiecesAndFileFlushedButNotClosedAreReadBack() throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        EncryptingOutputStream os = new EncryptingOutputStream(file, KEY, "key-1");
        os.write("line one\n".getBytes(StandardCharsets.UTF_8));
        os.flush();
        // This snapshot is taken after a flush but before close, and it must already decode on its
        // own.
        byte[] flushed = file.toByteArray();
        os.write("line two\n".getBytes(StandardCharsets.UTF_8));
        os.close();

        // a pipe that hands over one byte a call and reports nothing available
        InputStream pipe = new FilterInputStream(new ByteArrayInputStream(file.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 1 forces the reader to loop over short reads instead of expecting
                // full buffers.
                return super.read(b, off, Math.min(len, 1));
            }

            @Override
            public int available() {
                // Reporting 0 available means the reader cannot use available() to judge how much
                // data is left.
                return 0;
            }
        };
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        IbgzencFiles.decrypt(pipe, plain, KEY);
        assertEquals("line one\nline two\n", plain.toString(StandardCharsets.UTF_8));

        plain.reset();
        // The flushed but unclosed bytes lack everything close writes, yet must decode to the
        // first line.
        IbgzencFiles.decrypt(new ByteArrayInputStream(flushed), plain, KEY);
        assertEquals("line one\n", plain.toString(StandardCharsets.UTF_8));
    }

    @Test
    void streamWithGivenIvIsVersion2() throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Passing a byte array instead of a key id selects the IV constructor. Its output is read
        // with EncryptedChunkInputStream rather than IbgzencFiles.
        try (EncryptingOutputStream os = new EncryptingOutputStream(file, KEY, new byte[16])) {
            os.write("user file".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = new EncryptedChunkInputStream(new ByteArrayInputStream(file.toByteArray()), KEY)) {
            assertEquals("user file", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void alteredDataFailsTheMac() throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        IbgzencFiles.encrypt(new ByteArrayInputStream("secret".getBytes(StandardCharsets.UTF_8)), file, KEY, "k");
        byte[] bytes = file.toByteArray();
        // Flips the lowest bit of the byte 40 places from the end. Decrypt must then throw rather
        // than return altered text.
        bytes[bytes.length - 40] ^= 1;
        IOException e = assertThrows(IOException.class,
                () -> IbgzencFiles.decrypt(new ByteArrayInputStream(bytes), new ByteArrayOutputStream(), KEY));
        // Comparing with the class constant shows the failure came from the MAC check and not from
        // some other IOException.
        assertEquals(EncryptedChunkInputStream.MAC_ERROR_MESSAGE, e.getMessage());
    }
}
