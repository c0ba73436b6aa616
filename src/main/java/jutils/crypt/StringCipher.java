/*
 * Two-way conversion between a string and its encrypted bytes, with the key kept inside the
 * implementation.
 */
package jutils.crypt;

/**
 * Encrypts strings to bytes and back with a key the implementation holds.
 */
public interface StringCipher {
    byte[] encrypt(String s);

    String decrypt(byte[] buffer);
}
