/*
 * Stand-in for the login server's password check: SRP-6 with SHA-1 and k = 3 as the client's
 * SrpMessage computes it (every big integer hashed as its unsigned bytes without leading zeros).
 * The verifier is made from the user's password in the stand-in's users file. Not part of the
 * product.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

class Srp6 {
    /** The 1024-bit group of RFC 5054 (a safe prime) with generator 2. */
    static final BigInteger N = new BigInteger("EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C9C256576D674DF74"
            + "96EA81D3383B4813D692C6E0E0D5D8E250B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B297BCF18"
            + "85C529F566660E57EC68EDBC3C05726CC02FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3", 16);
    static final BigInteger G = BigInteger.valueOf(2);
    private static final BigInteger K = BigInteger.valueOf(3);

    final String user;
    final BigInteger salt;
    private final BigInteger verifier;
    private final BigInteger b;
    final BigInteger serverPublic;
    private BigInteger clientPublic;
    private BigInteger sessionKey;

    Srp6(String user, String password, SecureRandom random) {
        this.user = user;
        salt = new BigInteger(128, random);
        BigInteger x = new BigInteger(1, sha1(strip(salt), sha1(ascii(user), new byte[] {':'}, ascii(password))));
        verifier = G.modPow(x, N);
        b = new BigInteger(256, random);
        serverPublic = K.multiply(verifier).add(G.modPow(b, N)).mod(N);
    }

    /** Takes the client's A; false when it is not usable (A mod N == 0). */
    boolean setClientPublic(BigInteger a) {
        if (a.mod(N).signum() == 0) {
            return false;
        }
        clientPublic = a;
        BigInteger u = new BigInteger(1, sha1(strip(a), strip(serverPublic)));
        BigInteger s = a.multiply(verifier.modPow(u, N)).modPow(b, N);
        sessionKey = new BigInteger(1, sha1(strip(s)));
        return true;
    }

    /** True when the client's proof M matches: H(H(N) xor H(g) | H(I) | s | A | B | K). */
    boolean checkProof(BigInteger proof) {
        if (clientPublic == null) {
            return false;
        }
        byte[] hn = sha1(strip(N));
        byte[] hg = sha1(strip(G));
        for (int i = 0; i < hn.length; i++) {
            hn[i] ^= hg[i];
        }
        byte[] expected = sha1(hn, sha1(ascii(user)), strip(salt), strip(clientPublic), strip(serverPublic),
                strip(sessionKey));
        return new BigInteger(1, expected).equals(proof);
    }

    BigInteger getSessionKey() {
        return sessionKey;
    }

    static byte[] sha1(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value's bytes with the leading zero bytes removed, as the client hashes them. */
    static byte[] strip(BigInteger value) {
        byte[] data = value.toByteArray();
        if (data.length < 2 || data[0] != 0) {
            return data;
        }
        int i = 1;
        while (i < data.length && data[i] == 0) {
            i++;
        }
        byte[] tmp = new byte[data.length - i];
        System.arraycopy(data, i, tmp, 0, tmp.length);
        return tmp;
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
