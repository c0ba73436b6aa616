/*
 * Builds the answer to a server SSO challenge from a timestamp and a random nonce. newChallenge
 * pairs the current time with a SecureRandom long. computeResponseHash hashes that pair with
 * SHA-1, then hashes the resulting digest together with the server's challenge, and returns a
 * non-negative BigInteger.
 */
package feature.ssoserver.authenticator;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import obtator.jauthentication.StringCodec;
import obtator.jutils.StringUtils;

class SsoChallengeHasher {
    private static final String CHALLENGE_JSON_FORMAT = "{\"t\":%d,\"rnd\":\"%s\"}";
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    static BigInteger computeResponseHash(final BigInteger challenge, final TimestampNonce timestampNonce) throws Exception {
        final MessageDigest challengeMd = MessageDigest.getInstance("SHA-1");

        BigInteger b1 = BigInteger.valueOf(timestampNonce.timestamp());
        BigInteger b2 = BigInteger.valueOf(timestampNonce.random());

        // Each number is hashed as its big-endian two's-complement bytes from toByteArray, after
        // StringCodec.stripLeadingZero.
        challengeMd.update(StringCodec.stripLeadingZero(b1.toByteArray()));
        var context = SsoAuthenticator.getContext();
        challengeMd.update(StringCodec.stripLeadingZero(b2.toByteArray()));
        // Signum 1 reads the 20-byte digest as positive, so a digest starting with 0xFF is not
        // negative.
        final BigInteger computedChallenge = new BigInteger(1, challengeMd.digest());

        final MessageDigest responseMd = MessageDigest.getInstance("SHA-1");
        responseMd.update(StringCodec.stripLeadingZero(computedChallenge.toByteArray()));
        responseMd.update(StringCodec.stripLeadingZero(challenge.toByteArray()));

        BigInteger result = new BigInteger(1, responseMd.digest());

        // When a context is set, StringUtils is initialised. The returned hash does not depend on
        // this.
        if (context != null) {
            StringUtils.init(new String[1]);
        }

        return result;
    }

    static TimestampNonce newChallenge() {
        final long timestamp = System.currentTimeMillis();
        // The nonce can be any long, including a negative one.
        return new TimestampNonce(timestamp, NONCE_RANDOM.nextLong());
    }
}
