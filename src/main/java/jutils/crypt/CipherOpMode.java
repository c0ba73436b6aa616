/*
 * Type-safe enum over Cipher's integer operation modes, each constant carrying the int that
 * Cipher.init expects.
 */
package jutils.crypt;

import javax.crypto.Cipher;

/**
 * The javax.crypto.Cipher operation modes, as a type.
 */
public enum CipherOpMode {
    ENCRYPT_MODE(Cipher.ENCRYPT_MODE),
    DECRYPT_MODE(Cipher.DECRYPT_MODE);

    private final int value;

    CipherOpMode(int value) {
        this.value = value;
    }

    /** The mode constant Cipher.init takes. */
    public int value() {
        return value;
    }
}
