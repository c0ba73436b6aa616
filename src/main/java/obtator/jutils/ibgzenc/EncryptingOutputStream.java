/*
 * Buffers written bytes in plain until CHUNK_SIZE is reached or flush is called; writeChunk then
 * deflates the buffer, encrypts the result and frames it on the wrapped stream. The constructor
 * writes the header, so the header always comes before any chunk, and close adds the terminator
 * once. The deflater, cipher and Mac are reused for every chunk and are reset after each one, so
 * each chunk can be inflated and checked on its own.
 */
package obtator.jutils.ibgzenc;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Writes the encrypted format EncryptedChunkInputStream reads: the header, then one chunk per
 * flush or full buffer (raw deflate, AES-CBC from the header IV, HMAC-SHA256 of the ciphertext),
 * and a zero length on close. With a key id the stream is version 3, with a given IV version 2.
 */
public class EncryptingOutputStream extends FilterOutputStream {
	/**
	 * The number of plain bytes per chunk before compression; the same value is also written into
	 * the header.
	 */
	static final int CHUNK_SIZE = 64 * 1024;

	private final Cipher cipher;
	private final Mac mac;
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private final ByteArrayOutputStream plain = new ByteArrayOutputStream(CHUNK_SIZE);
	private final ByteArrayOutputStream deflated = new ByteArrayOutputStream(CHUNK_SIZE);
	/**
	 * Set on the first close, so a second close writes no second terminator and does not close out
	 * again.
	 */
	private boolean closed;

	/** Version 3 stream with a random IV, naming the key by keyId. */
	public EncryptingOutputStream(OutputStream out, byte[] key, String keyId) throws IOException {
		// The keyId is required here because a null id makes the private constructor write a
		// version 2 header.
		this(out, key, randomIv(), Objects.requireNonNull(keyId, "keyId is null"));
	}

	/** Version 2 stream with the given IV. */
	public EncryptingOutputStream(OutputStream out, byte[] key, byte[] iv) throws IOException {
		this(out, key, iv, null);
	}

	private EncryptingOutputStream(OutputStream out, byte[] key, byte[] iv, String keyId) throws IOException {
		super(Objects.requireNonNull(out, "out is null"));
		Objects.requireNonNull(key, "key is null");
		try {
			cipher = CryptoUtil.createCipher(Cipher.ENCRYPT_MODE, key, iv);
			mac = CryptoUtil.createMac(key);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		byte[] keyIdBytes = keyId == null ? null : keyId.getBytes(StandardCharsets.US_ASCII);
		// Size example: keyId "k1" encodes to 2 ASCII bytes, so the buffer is HEADER_LENGTH + 4 +
		// 2; without a key id it is just HEADER_LENGTH.
		ByteBuffer header = ByteBuffer.allocate(CryptoUtil.HEADER_LENGTH + (keyIdBytes == null ? 0 : 4 + keyIdBytes.length));
		header.put(CryptoUtil.MAGIC);
		header.putInt((keyIdBytes == null ? IbgzencVersion.VERSION_2 : IbgzencVersion.VERSION_3).getValue());
		header.putInt(CHUNK_SIZE);
		header.put(iv);
		if (keyIdBytes != null) {
			header.putInt(keyIdBytes.length);
			header.put(keyIdBytes);
		}
		out.write(header.array());
	}

	@Override
	public void write(int b) throws IOException {
		plain.write(b);
		// Writing a chunk as soon as the buffer is full keeps plain at one chunk at most.
		if (plain.size() >= CHUNK_SIZE) {
			writeChunk();
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Bounds are checked before anything is buffered, so bad off or len values throw without a
		// partial write.
		Objects.checkFromIndexSize(off, len, b.length);
		while (len > 0) {
			// Takes only what fits in the current chunk. For example, writing 100,000 bytes to an
			// empty buffer sends one 65,536-byte chunk and leaves 34,464 bytes buffered.
			int count = Math.min(len, CHUNK_SIZE - plain.size());
			plain.write(b, off, count);
			off += count;
			len -= count;
			if (plain.size() >= CHUNK_SIZE) {
				writeChunk();
			}
		}
	}

	/** Ends the current chunk, so everything written so far can be read back. */
	@Override
	public void flush() throws IOException {
		// With an empty buffer no chunk is written, but out is still flushed.
		writeChunk();
		out.flush();
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			writeChunk();
			// Four zero bytes read as a zero chunk length, which is the end marker; the last
			// partial chunk goes out just before it.
			out.write(new byte[4]);
			out.flush();
		} finally {
			// This runs even when a write fails, so the deflater's native memory is released and
			// out is still closed.
			deflater.end();
			out.close();
		}
	}

	/** An empty buffer writes nothing, since a zero length ends the stream. */
	private void writeChunk() throws IOException {
		if (plain.size() == 0) {
			return;
		}
		deflated.reset();
		try (ResettingDeflaterStream ds = new ResettingDeflaterStream(deflated, deflater, 8192)) {
			plain.writeTo(ds);
			ds.finish();
		}
		// Resetting after every chunk makes the next one a fresh raw-deflate stream that can be
		// inflated without the chunks before it.
		deflater.reset();
		plain.reset();

		byte[] encrypted;
		try {
			// doFinal also returns the cipher to its initialized state, so every chunk is
			// encrypted starting from the same header IV.
			encrypted = cipher.doFinal(deflated.toByteArray());
		} catch (GeneralSecurityException e) {
			throw new IOException("Error encrypting chunk", e);
		}
		// Each frame is a 4-byte big-endian length (ByteBuffer's default order), then the
		// ciphertext, then its MAC; doFinal also resets the Mac for the next chunk.
		out.write(ByteBuffer.allocate(4).putInt(encrypted.length).array());
		out.write(encrypted);
		out.write(mac.doFinal(encrypted));
	}

	private static byte[] randomIv() {
		byte[] iv = new byte[CryptoUtil.IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

}
