/*
 * Decrypts the version 1 layout, where everything after the header is one gzip stream encrypted as
 * a whole rather than in chunks. The constructor checks the header, then stacks the raw input
 * under a MacInputStream, a CipherInputStream and a GZIPInputStream. Reads and skips go straight
 * to the gzip end of that chain. Apart from the header size, the byte counts come from the
 * MacInputStream layer.
 */
package obtator.jutils.ibgzenc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GzipEncryptedInputStream extends FilterInputStream implements StreamStats {
	private static final Logger LOG = LogManager.getLogger(GzipEncryptedInputStream.class);

	private static final IbgzencVersion MIN_SUPPORTED_VERSION = IbgzencVersion.VERSION_1;
	private static final IbgzencVersion MAX_SUPPORTED_VERSION = IbgzencVersion.VERSION_1;

	private static final int BUFFER_SIZE = 16384;  // 16KB

	private final Cipher cipher;
	private final Mac mac;
	private final InputStream gzipStream;
	/**
	 * Kept as a field so the byte-count getters can read its counters after the cipher and gzip
	 * layers wrap it.
	 */
	private final MacInputStream macStream;

	private int headerBytes;
	private byte[] singleByte = new byte[1];

	@SuppressWarnings("resource")
	public GzipEncryptedInputStream(InputStream in, byte[] key) throws IOException {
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

		macStream = new MacInputStream(in, mac);
		// GZIPInputStream reads the gzip header in its constructor, so building it already pulls
		// and decrypts the first bytes of the body; a body that is not gzip fails here with an
		// IOException.
		gzipStream = new GZIPInputStream(
				new CipherInputStream(macStream, cipher),
				BUFFER_SIZE);
	}

	@Override
	public int read() throws IOException {
		int read = read(singleByte, 0, 1);
		// Converts to 0–255 so a 0xFF byte comes back as 255, not as -1, which would mean end of
		// stream.
		return read == -1 ? -1 : Byte.toUnsignedInt(singleByte[0]);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return gzipStream.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return gzipStream.skip(n);
	}

	@Override
	public int getHeaderBytes() {
		return headerBytes;
	}

	@Override
	public int getLengthBytes() {
		return macStream.getLengthBytes();
	}

	@Override
	public long getDataBytes() {
		return macStream.getDataBytes();
	}

	@Override
	public int getMacBytes() {
		return macStream.getMacBytes();
	}

	@Override
	public long getTotalBytes() {
		return headerBytes + macStream.getLengthBytes() + macStream.getDataBytes() + macStream.getMacBytes();
	}

	private StreamHeader readHeader() throws IOException {
		StreamHeader header = EncryptedFileReader.create().readStream(in).decrypt();
		LOG.trace("Read header {}.", header);

		headerBytes = header.getHeaderSize();

		// Accepts only headers with minReaderVersion at most 1 and writerVersion at least 1; a
		// minReaderVersion of 2 fails this first check.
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
}
