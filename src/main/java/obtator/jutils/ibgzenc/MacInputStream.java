/*
 * A reader pulls data through read, which reads a length when none is pending, passes on at most
 * that many bytes and updates the Mac with them. When a chunk's last byte has been passed on, it
 * reads and compares the chunk's MAC before returning. A zero length sets ended, after which every
 * read returns -1. The counters record how many bytes each part of the framing has taken.
 */
package obtator.jutils.ibgzenc;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import javax.crypto.Mac;

/**
 * Reads the chunk framing of the body, {int32 length; data; MAC}* ending at a zero length, and
 * passes on only the data. Each chunk's MAC is checked when its data has been read.
 */
public class MacInputStream extends FilterInputStream {
	private final Mac mac;
	private final byte[] singleByte = new byte[1];
	/**
	 * Data bytes still due in the current chunk; 0 means the next read must start with a length.
	 */
	private int remaining;
	private boolean ended;

	/**
	 * Example: one 100-byte chunk followed by the terminator gives lengthBytes 8, dataBytes 100
	 * and macBytes equal to one MAC length.
	 */
	private int lengthBytes;
	private long dataBytes;
	private int macBytes;

	public MacInputStream(InputStream in, Mac mac) {
		super(in);
		this.mac = mac;
	}

	@Override
	public int read() throws IOException {
		int read = read(singleByte, 0, 1);
		return read == -1 ? -1 : Byte.toUnsignedInt(singleByte[0]);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (remaining == 0) {
			if (ended) {
				return -1;
			}
			remaining = ByteBuffer.wrap(readFully(4)).getInt();
			lengthBytes += 4;
			// A negative length can only come from damaged input, so it stops the read instead of
			// being used as a byte count.
			if (remaining < 0) {
				throw new IOException("Invalid chunk length: " + remaining);
			}
			if (remaining == 0) {
				ended = true;
				return -1;
			}
		}
		// Capping the read at remaining stops data from running into the MAC bytes that follow.
		int read = in.read(b, off, Math.min(len, remaining));
		if (read == -1) {
			throw new EOFException("Error reading chunk");
		}
		mac.update(b, off, read);
		dataBytes += read;
		remaining -= read;
		if (remaining == 0) {
			byte[] macData = readFully(mac.getMacLength());
			macBytes += macData.length;
			// Mac.doFinal resets the Mac, so the next chunk's MAC starts fresh; a mismatch throws
			// before the chunk's final bytes are returned.
			if (!MessageDigest.isEqual(macData, mac.doFinal())) {
				throw new IOException(EncryptedChunkInputStream.MAC_ERROR_MESSAGE);
			}
		}
		return read;
	}

	@Override
	public int available() throws IOException {
		// Capping at remaining keeps length and MAC bytes out of the count, and gives 0 between
		// chunks.
		return Math.min(remaining, in.available());
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips at most 8192 bytes per call by reading through read, so skipped data is still
		// MAC-checked; for n <= 0 the buffer is empty and the result is 0.
		int read = read(new byte[(int) Math.max(0, Math.min(n, 8192))]);
		return Math.max(read, 0);
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	public int getLengthBytes() {
		return lengthBytes;
	}

	public long getDataBytes() {
		return dataBytes;
	}

	public int getMacBytes() {
		return macBytes;
	}

	private byte[] readFully(int length) throws IOException {
		byte[] buf = new byte[length];
		int count = 0;
		while (count < length) {
			int read = in.read(buf, count, length - count);
			if (read == -1) {
				throw new EOFException("Error reading chunk");
			}
			count += read;
		}
		return buf;
	}
}
