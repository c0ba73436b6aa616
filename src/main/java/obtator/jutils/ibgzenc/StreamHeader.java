/*
 * An immutable snapshot of a parsed header, copied field by field from an EncryptedFileReader when
 * it is built. The IV is cloned on the way in and on the way out, so no caller can change it.
 */
package obtator.jutils.ibgzenc;

import java.util.Arrays;

/**
 * The decoded header of an encrypted stream: format version, IV and (version 3) key id.
 */
public class StreamHeader {
	private final int version;
	private final int chunkSize;
	private final byte[] iv;
	private final String keyId;
	private final int headerSize;

	StreamHeader(EncryptedFileReader reader) {
		this.version = reader.version;
		this.chunkSize = reader.chunkSize;
		this.iv = reader.iv.clone();
		this.keyId = reader.keyId;
		// The size is the reader's byte count at the moment of construction, so it must be built
		// right after the header has been parsed.
		this.headerSize = reader.bytesRead;
	}

	public byte[] getIv() {
		return iv.clone();
	}

	public String getKeyId() {
		return keyId;
	}

	/** Bytes the header took in the stream, key id included. */
	public int getHeaderSize() {
		return headerSize;
	}

	/** The one version field serves both ends: a reader must know this version to read it. */
	public int getMinReaderVersion() {
		return version;
	}

	public int getWriterVersion() {
		return version;
	}

	@Override
	public String toString() {
		// chunkSize is read only here.
		return "StreamHeader[version=" + version + ",chunkSize=" + chunkSize + ",iv=" + Arrays.toString(iv)
				+ ",keyId=" + keyId + ",headerSize=" + headerSize + "]";
	}
}
