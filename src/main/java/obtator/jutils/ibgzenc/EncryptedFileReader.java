/*
 * Parses the header at the start of an encrypted stream: a fixed 32-byte block of magic, version,
 * chunk size and IV, followed for version 3 by a length-prefixed ASCII key id. readStream fills
 * the instance fields, and decrypt then hands the whole reader to a new StreamHeader, so
 * readStream or readFile must run first. bytesRead counts the header bytes consumed and is reset
 * at the start of each readStream call.
 */
package obtator.jutils.ibgzenc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

public class EncryptedFileReader {
    int version;
    int chunkSize;
    final byte[] iv = new byte[CryptoUtil.IV_LENGTH];
    String keyId = "";
    int bytesRead = 0;

    private EncryptedFileReader() {
    }

    public static EncryptedFileReader create() {
        return new EncryptedFileReader();
    }

    /**
     * Reads the given input stream and decodes the header
     * @return this reader instance
     */
    public EncryptedFileReader readStream(InputStream is) throws IOException {
        Objects.requireNonNull(is, "is is null");
        byte[] headerBuf = new byte[CryptoUtil.HEADER_LENGTH];
        // Reset so that a reused reader counts only the header of this stream.
        bytesRead = 0;

        readFully(is, headerBuf);
        ByteBuffer buffer = ByteBuffer.wrap(headerBuf);
        byte[] magicBuf = new byte[CryptoUtil.MAGIC.length];
        // ByteBuffer reads big-endian by default, so the bytes 00 00 00 03 after the magic give
        // version 3.
        buffer.get(magicBuf);
        if (!Arrays.equals(magicBuf, CryptoUtil.MAGIC)) {
            throw new IOException("Invalid header");
        }
        version = buffer.getInt();
        chunkSize = buffer.getInt();
        buffer.get(iv);
        
        // Other versions carry no key id, and keyId is then left untouched, which is "" on a new
        // reader.
        if (version == IbgzencVersion.VERSION_3.getValue()) {
        	// read keyId length
        	byte[] s = new byte[4];
			readFully(is, s);
    		// Big-endian length of the key id; for example 00 00 00 05 means that five ASCII bytes
    		// follow.
    		int length = ByteBuffer.wrap(s).getInt();
    		if (length < 0) {
    			throw new IOException("Invalid header");
    		}
    		
    		s = readBytes(is, length);
    		keyId = new String(s, StandardCharsets.US_ASCII);
    		
        } 
            
        return this;
    }

    /**
     * Reads the given file and decodes the header
     * @return this reader instance
     */
    public EncryptedFileReader readFile(Path file) throws IOException {
        Objects.requireNonNull(file, "file is null");
        try (InputStream is = Files.newInputStream(file)) {
            return readStream(is);
        }
    }

    public StreamHeader decrypt() {
        return new StreamHeader(this);
    }

    private byte[] readBytes(InputStream is, int length) throws IOException {
        // The scratch buffer is capped at 8192 bytes and the output grows only as data arrives, so
        // a large declared length is not allocated all up front. A length of 0 skips the loop and
        // yields an empty array.
        byte[] buf = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            int r = is.read(buf, 0, Math.min(buf.length, remaining));
            if (r < 0) {
                throw new EOFException("Error reading the header");
            }
            out.write(buf, 0, r);
            remaining -= r;
        }
        // The loop ends only after all length bytes were read, so adding length matches what was
        // actually consumed.
        bytesRead += length;
        return out.toByteArray();
    }

    private void readFully(InputStream is, byte[] buf) throws IOException {
        // Reads until buf is full. End of stream before that fails with EOFException.
        int n = 0;
        while (n < buf.length) {
            int r = is.read(buf, n, buf.length - n);
            if (r < 0) {
                throw new EOFException("Error reading the header");
            }
            n += r;
        }
        // Counted only after a full read; an EOFException leaves bytesRead unchanged.
        bytesRead += buf.length;
    }
}
