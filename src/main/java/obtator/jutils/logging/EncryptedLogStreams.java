/*
 * Wraps raw streams so log data is gzip-compressed and then AES-CBC-encrypted on write, and
 * decrypted and then decompressed on read. Both directions get their cipher from createCipher,
 * which checks the key length and builds the cipher from the fixed transformation, provider and
 * IV. The writer puts a 64-byte random header in the clear before any ciphertext. The reader must
 * consume exactly those 64 bytes before decryption starts.
 */
package obtator.jutils.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jutils.crypt.CipherOpMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This class produces gzip-compressed encrypted streams for writing/reading
 * log files.
 * </p>
 * 
 * @apiNote
 *          <p>
 *          <em>
 *          These streams use a hard-coded cipher algorithm, block mode and IV.
 *          </em>
 *          </p>
 */
@Deprecated
public class EncryptedLogStreams {
	private static final Logger logger = LogManager.getLogger(EncryptedLogStreams.class);

	public static final String
		encryptedExtension = ".ibenc",
		gzipEncryptedExtension = ".gz.ibenc";

	// Required crypto arguments
	private static final String transformation = "AES/CBC/PKCS5Padding";
	/**
	 * Cipher.getInstance names this provider explicitly, so the lookup fails with
	 * NoSuchProviderException where it is not installed instead of falling back to another
	 * provider.
	 */
	private static final String providerName = "SunJCE";
	private static final String algorithm = "AES";
	/**
	 * Both streams require exactly this many key bytes, which selects AES-128.
	 */
	public static final int keyLength = 16;
	/**
	 * Count of random clear-text bytes that come before the ciphertext, written by one side and
	 * skipped by the other, so both must agree on it.
	 */
	private static final int headerLength = 64;

	public static final int bufferSize = 16384; // 16 KB

	// 16-byte initialization vector
	private static final byte[] iv = {  
			0x01, 0x09, 0x02, 0x3C,
			0x0F, 0x2D, 0x58, 0x16,
			0x04, 0x02, 0x46, 0x30,
			0x01, 0x01, 0x07, 0x01
	};

	/**
	 * Creates a new gzip-encrypted log output stream, which will first write the
	 * 64-byte header to {@code os}.
	 * 
	 * @param os
	 *            the basic output stream to be wrapped by a {@link GZIPOutputStream}
	 *            and a {@link CipherOutputStream}
	 * @param key
	 *            the 16-byte encryption key
	 * @throws InvalidKeyException
	 *             if the key is not 16 bytes long
	 * @throws IOException
	 */
	public static OutputStream encryptedOutputStream(OutputStream os, byte[] key)
			throws InvalidKeyException, IOException
	{
		Objects.requireNonNull(os, "os is null");
		Objects.requireNonNull(key, "key is null");


		// The cipher is built before the header is written, so a wrong-length key throws
		// InvalidKeyException while os is still untouched.
		Cipher cipher = createCipher(CipherOpMode.ENCRYPT_MODE, key);

		SecureRandom random = new SecureRandom();
		// The header is random filler rather than ciphertext, and the reader reads it but ignores
		// its contents.
		byte[] header = new byte[headerLength];

		random.nextBytes(header);
		os.write(header);
		os.flush();

		// Written data flows through gzip, then the cipher, then os; syncFlush=true makes flush()
		// emit the compressed data so far, though the cipher can hold back an incomplete block
		// until close writes the final padded block.
		return new GZIPOutputStream(
				new CipherOutputStream(os, cipher), bufferSize, true);
	}

	/**
	 * Creates a new encrypted gzip-decompressing log input stream, which will
	 * first read the 64-byte header from {@code is}.
	 * 
	 * @param is
	 *            the basic input stream to be wrapped
	 * @param key
	 *            the 16-byte encryption key
	 * @throws InvalidKeyException
	 *             if the key is not 16 bytes long
	 * @throws IOException
	 *             if an I/O error occurs or the header is shorter than 64 bytes
	 */
	public static InputStream decryptedInputStream(InputStream is, byte[] key)
			throws InvalidKeyException, IOException
	{
		Objects.requireNonNull(is, "is is null");
		Objects.requireNonNull(key, "key is null");
		
		// Read 64-byte header
		byte[] header = new byte[headerLength];
		int read, pos;
		
		// Loops because one read may return fewer bytes than asked for; it stops once pos reaches
		// 64 (a zero-length request returns 0) or the stream ends (-1).
		for (pos = 0; (read = is.read(header, pos, header.length - pos)) > 0; pos += read);
		
		// A stream that ends after, say, 40 bytes leaves pos at 40 and is rejected here before any
		// decryption.
		if (pos != headerLength) {
			throw new IOException("Invalid header length: " + pos);
		}

		final Cipher cipher = createCipher(CipherOpMode.DECRYPT_MODE, key);

		// Reverses the writer's chain, decrypting first and then decompressing; the
		// GZIPInputStream constructor already reads the gzip header, so a wrong key or corrupt
		// data can surface as an IOException here.
		return new GZIPInputStream(new CipherInputStream(is, cipher), bufferSize);
	}

	/*
	 * Creates and initializes a cipher in the given mode with the given key.
	 */
	private static Cipher createCipher(CipherOpMode mode, byte[] key)
			throws InvalidKeyException
	{
		if (key.length != keyLength) {
			throw new InvalidKeyException(
					String.format("Invalid key [length: %d, expected length: %d]",
							key.length, keyLength));
		}

		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance(transformation, providerName);
			final AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
			params.init(new IvParameterSpec(iv));
			cipher.init(mode.value(), new SecretKeySpec(key, algorithm), params);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidParameterSpecException | InvalidAlgorithmParameterException
				| NoSuchProviderException e)
		{
			logger.catching(e);
		}

		return cipher;
	}
}
