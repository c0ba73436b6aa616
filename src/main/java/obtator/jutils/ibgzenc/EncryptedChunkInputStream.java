/*
 * Decrypts a stream made of a header followed by length-prefixed chunks, and serves the
 * decompressed plaintext through the usual read calls. The constructor reads and version-checks
 * the header, then builds the cipher from the header's IV and the MAC from the key. When its
 * buffer is empty, a read pulls one chunk: a 4-byte length, that many encrypted bytes, then the
 * MAC. The MAC is checked before the bytes are decrypted and raw-inflated into plainBuffer. A zero
 * length, or end of input at a chunk boundary, ends the stream, and the byte counters grow as
 * input is consumed.
 */
package obtator.jutils.ibgzenc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Objects;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EncryptedChunkInputStream extends FilterInputStream implements StreamStats {
	private static final Logger LOG = LogManager.getLogger(EncryptedChunkInputStream.class);

	private static final IbgzencVersion MIN_SUPPORTED_VERSION = IbgzencVersion.VERSION_2;
	private static final IbgzencVersion MAX_SUPPORTED_VERSION = IbgzencVersion.VERSION_3;

	private static final int BUFFER_SIZE = 1024 * 1024;  // 1MiB

	public static final String MAC_ERROR_MESSAGE = "Error verifying MAC";

	/**
	 * Raw deflate (nowrap), so chunks carry no zlib header or checksum; one instance serves every
	 * chunk and is reset after each.
	 */
	private final Inflater inflater = new Inflater(true);

	private final Cipher cipher;
	private final Mac mac;
	private final byte[] singleByte = new byte[1];

	/**
	 * Reused for every length prefix: bytes go straight into its array and are read as a
	 * big-endian int from position 0, e.g. 00 00 01 00 gives 256.
	 */
	private final ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
	private final ByteArrayOutputStream chunkOutput = new ByteArrayOutputStream(BUFFER_SIZE);
	/**
	 * Holds one chunk's ciphertext; it starts at 16 KiB, grows in readChunk and never shrinks.
	 */
	private byte[] encryptedBuffer = new byte[16384];
	private byte[] plainBuffer;
	private int plainPos;
	private int plainAvailable;
	private boolean endOfStream;

	private int headerBytes;
	private int lengthBytes;
	private long dataBytes;
	private int macBytes;


	public EncryptedChunkInputStream(InputStream in, byte[] key) throws IOException {
		super(in);
		Objects.requireNonNull(in, "in is null");
		Objects.requireNonNull(key, "key is null");

		StreamHeader header = readHeader();

		try {
			cipher = CryptoUtil.createCipher(Cipher.DECRYPT_MODE, key, header.getIv());
			mac = CryptoUtil.createMac(key);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read() throws IOException {
		int read = read(singleByte, 0, 1);
		// Converts to 0–255 so a 0xFF byte is not mistaken for the -1 end-of-stream value.
		return read == -1 ? -1 : Byte.toUnsignedInt(singleByte[0]);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A new chunk is read only once the previous one is fully consumed, so a call returns at
		// most the bytes left in the current chunk, possibly fewer than len.
		if (plainAvailable == 0) {
			if (endOfStream) {
				return -1;
			}

			int chunkLength = readChunkLength();
			if (chunkLength == 0) {
				endOfStream = true;
				return -1;
			}

			readChunk(chunkLength);
		}

		int count = Math.min(plainAvailable, len);
		System.arraycopy(plainBuffer, plainPos, b, off, count);
		plainAvailable -= count;
		plainPos += count;
		return count;
	}

	@Override
	public int available() throws IOException {
		// Counts only decrypted bytes already buffered; it never triggers reading the next chunk.
		return plainAvailable;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		byte[] skipBuffer = new byte[8192];
		while (skipped < n) {
			int read = read(skipBuffer, 0, (int) Math.min(skipBuffer.length, n - skipped));
			if (read == -1) {
				break;
			}
			skipped += read;
		}
		return skipped;
	}

	@Override
	public int getHeaderBytes() {
		return headerBytes;
	}

	@Override
	public int getLengthBytes() {
		return lengthBytes;
	}

	@Override
	public long getDataBytes() {
		return dataBytes;
	}

	@Override
	public int getMacBytes() {
		return macBytes;
	}

	@Override
	public long getTotalBytes() {
		return headerBytes + lengthBytes + dataBytes + macBytes;
	}

	private StreamHeader readHeader() throws IOException {
		StreamHeader header = EncryptedFileReader.create().readStream(in).decrypt();
		LOG.trace("Read header {}.", header);

		headerBytes = header.getHeaderSize();

		// Rejects headers whose minReaderVersion exceeds 3 or whose writerVersion is below 2, so a
		// header written as version 1 is refused here.
		if (MAX_SUPPORTED_VERSION.getValue() < header.getMinReaderVersion()) {
			throw new IOException(String.format(
					"Unsupported format version (maxSupportedVersion(%d) < minReaderVersion(%d))",
					MAX_SUPPORTED_VERSION.getValue(), header.getMinReaderVersion()));
		}

		if (header.getWriterVersion() < MIN_SUPPORTED_VERSION.getValue()) {
			throw new IOException(String.format(
					"Unsupported format version (writerVersion(%d) < minSupportedVersion(%d))",
					header.getWriterVersion(), MIN_SUPPORTED_VERSION.getValue()));
		}

		return header;
	}

	private int readChunkLength() throws IOException {
		int count = 0;
		int read;
		while (count < lengthBuffer.capacity()
				&& (read = in.read(lengthBuffer.array(), count, lengthBuffer.capacity() - count)) != -1) {
			count += read;
		}
		lengthBytes += count;

		// End of input at a chunk boundary ends the stream, as for a flushed file not yet closed.
		if (count == 0) {
			return 0;
		}
		if (count < lengthBuffer.capacity()) {
			throw new EOFException("Error reading chunk header");
		}

		int chunkLength = lengthBuffer.asIntBuffer().get();

		// A set top bit reads as negative, e.g. 80 00 00 00 gives -2147483648, and is rejected.
		if (chunkLength < 0) {
			throw new IOException("Invalid chunk length: " + chunkLength);
		}

		LOG.trace("Read chunk length: {}", chunkLength);
		return chunkLength;
	}

	private void verifyMac() throws IOException {
		byte[] macData = new byte[mac.getMacLength()];
		int read = 0;
		int n;
		while (read < macData.length && (n = in.read(macData, read, macData.length - read)) != -1) {
			read += n;
		}
		if (read != macData.length) {
			throw new IOException("Invalid MAC");
		}
		macBytes += read;

		// mac.doFinal also resets the MAC, so each chunk's check covers only that chunk's
		// ciphertext.
		if (!Arrays.equals(macData, mac.doFinal())) {
			throw new IOException(MAC_ERROR_MESSAGE);
		}
	}

	// A chunk is the encrypted, deflated data followed by its MAC.
	private void readChunk(int chunkLength) throws IOException {
		int count = 0;
		while (count < chunkLength) {
			// Doubles the buffer when full, capped at the chunk length: for a 40000-byte chunk it
			// grows from 16384 to 32768, then to 40000.
			if (count == encryptedBuffer.length) {
				encryptedBuffer = Arrays.copyOf(encryptedBuffer,
						(int) Math.min(chunkLength, 2L * encryptedBuffer.length));
			}
			int read = in.read(encryptedBuffer, count, Math.min(chunkLength, encryptedBuffer.length) - count);
			if (read == -1) {
				throw new EOFException("Error reading chunk");
			}
			count += read;
		}
		dataBytes += count;

		// The MAC covers the ciphertext and is checked before decryption, so a tampered chunk
		// fails with MAC_ERROR_MESSAGE without being decrypted.
		mac.update(encryptedBuffer, 0, count);
		verifyMac();

		byte[] plainData;
		try {
			// Each chunk is completed with its own doFinal, and the same cipher object is then
			// used for the next chunk.
			plainData = cipher.doFinal(encryptedBuffer, 0, count);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			throw new IOException("Error decrypting chunk", e);
		}

		try (InputStream deflaterStream = new BufferedInputStream(
				new InflaterInputStream(new ByteArrayInputStream(plainData), inflater, BUFFER_SIZE),
				BUFFER_SIZE)) {
			int c;
			// Inflates the whole chunk into chunkOutput so read can then serve it from
			// plainBuffer.
			while ((c = deflaterStream.read()) != -1) {
				chunkOutput.write(c);
			}
		}

		plainBuffer = chunkOutput.toByteArray();
		plainPos = 0;
		plainAvailable = plainBuffer.length;

		// Reset so the next chunk starts a fresh deflate stream and an empty output.
		inflater.reset();
		chunkOutput.reset();
	}
}
