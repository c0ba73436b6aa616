/*
 * Derives one session token from another by hashing. convert picks a class-specific prefix built
 * from the machine id, and sha1Hash feeds the prefix bytes and then the token bytes into SHA-1 to
 * form the new value. Conversion happens only when protocol flags are set and the target type
 * differs from the source; otherwise the source comes back as is. maskToken and hashToHex give
 * short forms of a token value for logging.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.MachineInfoHolder;

public class TokenConverter
{
    private TokenConverter()
    {
    }

    public static SessionToken convert(SessionToken sourceToken, TokenType targetType)
    {
        if (AuthMessageBase.getProtocolFlags() == 0)
        {
            return sourceToken;
        }
        if (sourceToken == null)
        {
            return sourceToken;
        }
        if (targetType == null || targetType.equals(sourceToken.getType()))
        {
            return sourceToken;
        }
        BigInteger val = sourceToken.getValue();

        String str;
        // For a machine id that prints as "M", the prefix is "MST" for soft, "MTST" for TST and
        // "M" for RST; any other target type is rejected.
        if(TokenType.isSoft(targetType)){
            str = sessionPrefix("ST");
        }
        else if(TokenType.isTst(targetType)){
            str = sessionPrefix("TST");
        }
        else if(TokenType.isRst(targetType)){
            str = sessionPrefix("");
        }
        else
        {
            throw new IllegalArgumentException("Unsupported conversion to token type " + targetType);
        }
        final Logger log = LogManager.getLogger(TokenConverter.class);
        log.info("Converting {} token to {} [token={},prefix={}]...",
            sourceToken.getType(), targetType, maskToken(val), str);
        return new SessionToken(sha1Hash(str, val), targetType);
    }

    public static String maskToken(BigInteger tokenValue)
    {
        // Only in mode 0 is null reported as "NULL". Otherwise the first five hex digits are kept,
        // so 0xabcdef12 logs as "abcdeXXXXX..".
        if (AuthMessageBase.getMode() == 0 && tokenValue == null) return "NULL";
        return tokenValue.toString(16)
            .substring(0, 5) + "XXXXX..";
    }

    public static String hashToHex(BigInteger token)
    {
        // intValue keeps only the low 32 bits of the 160-bit digest, so the hex string has at most
        // eight digits.
        return Integer.toHexString(sha1Hash(null, token).intValue());
    }

    private static String sessionPrefix(String tokenClass)
    {
        return MachineInfoHolder.getMachineInfo().getMachineId().toString() + tokenClass;
    }

    private static BigInteger sha1Hash(String pfx, BigInteger token)
    {
        int flexible = AuthMessageBase.getProtocolFlags();
        MessageDigest digest;
        BigInteger res = null;
        try
        {
            digest = MessageDigest.getInstance("SHA-1");
            // With flags cleared nothing is fed in, so the result is the SHA-1 of empty input
            // whatever the token is.
            if (flexible != 0)
            {
                if (pfx != null)
                {
                    // toByteArray of a positive BigInteger adds a 0x00 sign byte when the top bit
                    // is set; both inputs pass through StringCodec.stripLeadingZero before
                    // hashing.
                    digest.update(StringCodec.stripLeadingZero(new BigInteger(1, pfx.getBytes(
                        StandardCharsets.US_ASCII)).toByteArray()));
                }
                digest.update(StringCodec.stripLeadingZero(token.toByteArray()));
            }
            // Signum 1 makes the result a non-negative number of up to 160 bits.
            res = new BigInteger(1, digest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            // A missing algorithm is only logged, and the method then returns null.
            LogManager.getLogger(TokenConverter.class).catching(e);
        }
        return res;
    }
}
