/*
 * Holds the constants of the encrypted stream format and builds JCE objects from raw key bytes.
 * createCipher gives an AES/CBC/PKCS5Padding cipher set up with a given IV, and createMac gives an
 * HmacSHA256 instance, both from the SunJCE provider. Key bytes for both go through one private
 * helper that wraps them as an AES SecretKeySpec.
 */
package obtator.jutils.ibgzenc;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    public static final byte[] MAGIC = new byte[]{'I', 'B', 'G', 'Z', 'E', 'N', 'C', '\0'};
    public static final String PROVIDER = "SunJCE";
    public static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String MAC_ALGORITHM = "HmacSHA256";
    public static final String KEY_ALGORITHM = "AES";

    public static final int IV_LENGTH = 16;
    public static final int KEY_LENGTH = 16;

    /**
     * The header is the magic (8 bytes), then two 4-byte ints, version and chunk size, as
     * EncryptedFileReader reads them, then the IV (16 bytes), so 8 + 8 + 16 = 32 bytes.
     */
    public static final int HEADER_LENGTH = MAGIC.length + 8 + IV_LENGTH;

    private CryptoUtil() {
    }

    /**
     * mode is a Cipher mode constant such as Cipher.ENCRYPT_MODE, and the IV is passed in as AES
     * AlgorithmParameters. An AES key that is not 16, 24 or 32 bytes long makes init throw.
     */
    public static Cipher createCipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, PROVIDER);
        AlgorithmParameters aesParams = AlgorithmParameters.getInstance(KEY_ALGORITHM);
        aesParams.init(new IvParameterSpec(iv));
        cipher.init(mode, toKey(key), aesParams);
        return cipher;
    }

    public static Mac createMac(byte[] key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(MAC_ALGORITHM, PROVIDER);
        mac.init(toKey(key));
        return mac;
    }

    /**
     * There is no length check here; SecretKeySpec rejects a null or empty array with
     * IllegalArgumentException.
     */
    private static Key toKey(byte[] key) {
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    private static int[] hook;
	
	static {
		setHook(null);
	}

	public static void setHook(int[] hook) {
		CryptoUtil.hook = hook;
	}

	public static int[] getHook() {
		return hook;
	}
}
