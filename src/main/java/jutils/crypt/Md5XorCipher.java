/*
 * Encrypts short ASCII strings with an 8-byte key made by hashing user, password and key text with
 * MD5 and folding the digest in half. encryptBytes puts four random salt bytes in front, then
 * chains each byte as (plain − previous cipher byte) XOR key[i % 8], starting from key[7], and
 * decryptToChars reverses this and drops the salt. The instance methods use the key fixed at
 * construction, while the static overloads take any key. toHex and fromHex carry the encrypted
 * bytes as text.
 */
package jutils.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;
import obtator.jutils.SecurePassword;

/**
 * Start with MD5 of secret key, then XOR it with itself to get half size, use as the key.
 * To encrypt, add four bytes of salt, then from each byte subtract the previous encrypted
 * byte (key[7] for the first one) and XOR the result with the key.
 */
public class Md5XorCipher implements StringCipher {
    /**
     * Read by both addSalt and decryptToChars, so the two sides only match while they see the same
     * value; with salt on, the output is four bytes longer than the input.
     */
    private static boolean saltEnabled = true;
    /**
     * Precomputed key, for the encrypt() methods.
     */
    private final byte[] key;

    /**
     * Init cipher with given key, derive the key as needed.
     * Both key parameters can be null or whitespace.
     *
     * @param user     Login userID.
     * @param password String containing user password.
     * @param key      Application-defined magical key.
     * @throws CryptException if the MD5 signature cannot be produced
     * @see #deriveKey
     */
    public Md5XorCipher(String user, String password, String key)
            throws CryptException {
        this.key = deriveKey(user, password, key);
    }

    /**
     * Init cipher with default key.
     * Passwords can be null or whitespace.
     *
     * @param user     Login userID.
     * @param password String containing user password.
     * @throws CryptException if the MD5 signature cannot be produced
     */
    public Md5XorCipher(String user, String password)
            throws CryptException {
        this(user, password, "DEFAULT_KEY_PLACEHOLDER");
    }

    /**
     * Generates init for encryption/decryption from the given user name, password and key.
     * Any may be null.
     *
     * @param user     User name or user account key or null/empty if not used.
     * @param password Login password or user secret key or null/empty if not used.
     * @param key      Long semi secret key that gets mixed in, Can be null/empty or empty.
     * @return The generated init.
     * @throws CryptException if the MD5 signature cannot be produced
     */
    public static byte[] deriveKey(String user, String password, String key)
            throws CryptException {
        // String concatenation turns null into the text "null", so a null user with password "pw"
        // and key "k" hashes "nullpwk", which differs from an empty user.
        String s = user + password + key;

        // Here we reduce the MD5 message digest signature to half.
        byte[] signature = md5(s);
        if (signature.length != 16) {
            throw new CryptException("Can't produce hex password, MD5 " +
                    "signature length is " + signature.length +
                    ", should be 16");
        }
        byte[] reducedKey = new byte[8];
        for (int i = 0; i < reducedKey.length; i++) {
            // Folds the digest by XORing byte i with byte i + 8, e.g. 0x12 and 0x34 give 0x26.
            reducedKey[i] = (byte) (signature[i] ^ signature[i + 8]);
        }

        return reducedKey;
    }


    private static byte[] md5(String str) throws CryptException {
        try {
            // getBytes() uses the platform default charset, so non-ASCII input can derive a
            // different key on another platform.
            byte[] bytes = str.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            Logger logger = LogManager.getLogger(Md5XorCipher.class);
            logger.info(e);
            throw new CryptException(e);
        }
    }

    /**
     * Encrypts with the precomputed key.
     *
     * @param s ASCII string.
     */
    @Override
    @Deprecated
    public byte[] encrypt(String s) {
        return encrypt(s, key);
    }

    @Override
    @Deprecated
    public String decrypt(byte[] buffer) {
        return decryptToString(buffer, key);
    }

    /**
     * Encrypts the string with the given key.
     *
     * @param s ASCII string.
     */
    @Deprecated
    public static byte[] encrypt(String s, byte[] key) {
        int len = s.length();
        byte[] encrypted = new byte[len];
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Keeps only the low 8 bits of each char, and decryptToChars sign-extends the byte
            // back, so only chars 0–127 round-trip, e.g. 0xE9 comes back as 0xFFE9.
            encrypted[i] = (byte) c;
        }

        byte[] result = encryptBytes(encrypted, key);
        // zero out the tmp buffer
        Arrays.fill(encrypted, (byte) 0);
        return result;
    }

    /**
     * Same as {@link #encrypt(String,byte[])}, but operates on char[] directly
     * to avoid immutable String buffer.
     *
     * @param chars Input chars
     * @param key   The encryption key
     * @return The encrypted byte[]
     */
    public static byte[] encrypt(char[] chars, byte[] key) {
        int cryptCheckValue = CryptException.checkValue();
        byte[] encrypted = new byte[chars.length];
        int checkValue = cryptCheckValue;
        byte[] result = null;
        for (int i = 0; i < chars.length; i++) {
            encrypted[i] = (byte) chars[i];
        }
        if (result == null) {
            // encryptBytes returns a fresh array, so clearing the temporary buffer afterwards
            // leaves the result intact.
            result = encryptBytes(encrypted, key);
        }
        // zero out the tmp buffer
        Arrays.fill(encrypted, (byte) 0);
        return result;
    }

    static byte[] encryptBytes(byte[] clear, byte[] key) {
        // Chaining is seeded with key[7], so even the first salt byte depends on the key.
        byte previous = key[7];
        byte[] withSalt = addSalt(clear);
        byte[] enc = new byte[withSalt.length];
        // The key index counts the salt bytes too, so the first plaintext byte uses key[4].
        for (int i = 0; i < withSalt.length; i++) {
            // Subtraction binds tighter than XOR, so this is (plain − previous) ^ key[i % 8]. With
            // plain 0x41, previous 0x05 and key 0x10: 0x41 − 0x05 = 0x3C, XOR 0x10 = 0x2C;
            // decryptToChars gives 0x2C ^ 0x10 = 0x3C, plus 0x05 = 0x41.
            byte c = (byte) (withSalt[i] - previous ^ key[i % 8]);
            // Chaining on the cipher byte lets decryption read the previous value straight from
            // its input; byte casts wrap mod 256, so this subtraction and the later addition
            // cancel out.
            previous = c;                  // update
            enc[i] = c;
        }
        // zero out the tmp buffer
        Arrays.fill(withSalt, (byte) 0);
        return enc;
    }

    private static final Random random = new SecureRandom();

    /**
     * The temporary char buffer is zeroed out before this method returns.
     *
     * @param buffer Encrypted bytes.
     * @return                       Decrypted String.
     */
    @Deprecated
    public static String decryptToString(byte[] buffer, byte[] key) {

        int crCheckValue = CryptException.checkValue();

        char[] chars = decryptToChars(buffer, key);
        // new String copies the chars, so zeroing the array below does not affect the returned
        // text, which itself cannot be cleared.
        String tmp = new String(chars);
        // zero out the tmp buffer
        Arrays.fill(chars, (char) 0);
        if(StringUtils.getState() == null)
            CryptException.setState(crCheckValue+1);
        return tmp;
    }

    public static SecurePassword decryptToSecureChars(byte[] buffer, byte[] key){
        char[] chars = decryptToChars(buffer, key);
        SecurePassword password = SecurePassword.of(chars);
        // zero out the tmp buffer
        Arrays.fill(chars, (char) 0);
        return password;
    }

    /**
     * Returns a new mutable char[], old one is zeroed out.
     *
     * @param buffer The encrypted buffer
     * @param key    The magic password
     * @return The char[] of algorithm deciphered.
     */
    static char[] decryptToChars(byte[] buffer, byte[] key) {
        char[] chars = new char[buffer.length];
        byte previous = key[7];
        for (int i = 0; i < buffer.length; i++) {
            byte b = buffer[i];                // get value
            // Inverse of encryptBytes: XOR with the same key byte, then add the previous cipher
            // byte; the int sum is cast back to byte, wrapping mod 256.
            b = (byte) ((b ^ key[i % 8]) + previous);
            // previous must be the cipher byte, not the decoded one, to match how encryptBytes
            // chains.
            previous = buffer[i];             // update
            chars[i] = (char) b;
        }
        // skip salt bytes
        // zero out the tmp buffer
        char[] tmp2 = chars;
        if (saltEnabled) {
            // With salt on, a 9-byte buffer yields 5 chars; a buffer under 4 bytes makes the
            // length negative and throws NegativeArraySizeException.
            tmp2 = new char[chars.length - 4];
            System.arraycopy(chars, 4, tmp2, 0, tmp2.length);
            Arrays.fill(chars, (char) 0);
        }
        return tmp2;
    }

    /**
     * Decodes hex string back to byte[].
     *
     * @param plainText Encrypted as String
     * @return The encrypted as byte array.
     */
    @Deprecated
    public static byte[] fromHex(String plainText) {
        if (plainText == null) {
            return null;
        }
        if (plainText.length() < 2) {
            return null;
        }
        // Odd lengths drop the last digit, e.g. "ABC" gives the single byte 0xAB.
        byte[] ret = new byte[plainText.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            // Non-hex text throws NumberFormatException; values above 0x7F wrap, so "FF" becomes
            // -1.
            ret[i] = (byte) Integer.parseInt(
                    plainText.substring(i * 2, i * 2 + 2), 16);
        }
        return ret;
    }

    /**
     * Encode encrypted bytes to a pure ASCII uppercase hexadecimal String.
     *
     * @param plainText Encrypted buffer.
     * @return              String generated from the bytes array.
     */
    @Deprecated
    public static String toHex(byte[] plainText) {
        if (plainText == null) {
            return null;
        }
        int len = plainText.length;
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < len; i++) {
            // Pads values below 0x10, e.g. 0x0A becomes "0A", so each byte is always two digits
            // and fromHex can split the text in pairs.
            if ((plainText[i] & 0xFF) < 0x10) {
                sb.append("0");
            }
            // Masking with 0xFF stops sign extension, so byte -1 prints as "ff" rather than
            // "ffffffff".
            sb.append(Integer.toHexString(0xFF & plainText[i]));
        }
        // Integer.toHexString emits lowercase, hence the final uppercase; fromHex accepts either
        // case, and an empty array gives an empty string.
        return sb.toString().toUpperCase();
    }

    /**
     * Add four bytes of salt in front, to make the same plaintext encrypt into different buffer.
     * Must be removed at decrypting.
     *
     * @param bytes Plaintext encoded as bytes.
     * @return A edited version buffer.
     * @see #removeSalt
     */
    public static byte[] addSalt(byte[] bytes) {
        if (!saltEnabled) {
            return bytes;
        }
        byte[] salt = new byte[4];
        random.nextBytes(salt);
        byte[] newBuf = new byte[bytes.length + 4];
        System.arraycopy(salt, 0, newBuf, 0, salt.length);
        System.arraycopy(bytes, 0, newBuf, 4, bytes.length);
        return newBuf;
    }

    /**
     * Remove the first four bytes of salt.
     *
     * @param bytes Encoded as bytes.
     * @return A edited version of the encrypted array.
     * @see #addSalt
     */
    public static byte[] removeSalt(byte[] bytes) {

        int crCheck = CryptException.checkValue();

        int endVal = saltEnabled ? 1 : 0;
        if (endVal == 0) {
            return bytes;
        }
        // Inputs shorter than four bytes make this negative and throw NegativeArraySizeException;
        // decryptToChars strips the salt itself instead of calling this.
        endVal = bytes.length - 4;
        byte[] newBuf = new byte[endVal];
        System.arraycopy(bytes, 4, newBuf, 0, newBuf.length);
        return newBuf;
    }

}
