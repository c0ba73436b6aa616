/*
 * Byte and string helpers for token handling: stripping or padding big-endian byte arrays, lenient
 * BigInteger parsing, single-byte and repeating-key XOR, and Base64 that tolerates line breaks.
 * The deprecated encrypt and decrypt pair XORs text with a fixed repeating key and carries the
 * result as Base64, so decrypt exactly reverses encrypt.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class StringCodec {

    private static final Logger log = LogManager.getLogger(StringCodec.class);

    public static Random random=new SecureRandom();

    public static int mask = 0b111111;

    @Deprecated
    private static final String xorKey="PQOWIEURLAKSJDHFMZNXBCVHGPQOWIEURLAKSJDHFMZNXBCVHGPQOWIEURLAKSJ";

    public static byte[] stripLeadingZero(byte[] data) {
        // Arrays under two bytes are returned unchanged; otherwise every leading zero byte is
        // removed, e.g. {0,0,5} gives {5} and {0,0} gives an empty array.
        if(data.length<2)
            return data;
        if (data[0] == 0)
        {
            int i = 1;
            int len = data.length;
            while (i < len
                    && data[i] == 0)
            {
                i++;
            }
            byte[] tmp = new byte[len - i];
            System.arraycopy(data, i, tmp, 0, len - i);
            return tmp;
        }else{
            return data;
        }

    }

    public static byte[] resizeArray(final byte value[], final int length) {
        byte[] buffer = new byte[length];
        // Equal length returns the same array. Longer input keeps its last bytes, e.g. 5 bytes cut
        // to 3 drops the first two. Shorter input is left-padded with zeros, e.g. {7,8} padded to
        // 4 gives {0,0,7,8}.
        if (value.length==length)
            return value;
        else if(value.length>length) {
            log.warn("Trimming byte array short:{} out of {}", length, value.length);

                System.arraycopy(value, value.length - length, buffer, 0, length);
                        return buffer;
        }
        else {
            System.arraycopy(value, 0, buffer, length - value.length, value.length);
        }
        return buffer;
    }


    public static BigInteger parseBigInteger(String value, int radix, String description)
    {
        // Returns null on any parse failure and logs the description, or the input itself when the
        // description is empty.
        BigInteger returnVal = null;
        try {
            returnVal = new BigInteger(value, radix);
        } catch (Exception ex) {
            String message = (StringUtils.isEmpty(description)) ?
                    "Failed to decode BigInteger String:" + value : description;
            log.error(message);

        }
        return returnVal;
    }

    public static byte[] xorWithByte(byte[]in, byte b){
        byte[]out=new byte[in.length];
        // Applying the same byte twice restores the input.
        for(int i=0;i<in.length;i++) {
            out[i]=(byte)(in[i]^b);
        }
        return out;
    }

    private static byte[]xorWithKey(byte[]in, byte[]key){
        byte[]out=new byte[in.length];

        for(int i=0;i<in.length;i++){
            // The key repeats by index, so input byte i uses key byte i mod key length.
            out[i]=(byte) (0x0ff&(in[i]^key[i%key.length]));
        }
        return out;
    }
    @Deprecated
    public static String encrypt(String in){
            // getBytes uses the platform default charset, so both encrypt and decrypt must run
            // with the same one.
            return toBase64(xorWithKey(in.getBytes(),xorKey.getBytes()));
    }
    @Deprecated
    public static String decrypt(String in){
        try {
            return new String(xorWithKey(fromBase64(in), xorKey.getBytes()));
        } catch (IllegalArgumentException e) {
            log.catching(e);
            return "";
        }
    }

    public static String toBase64(byte[]bytes){
        // Any CR or LF is removed so the result is always a single line.
        return Base64.getEncoder().encodeToString(bytes)
                .replaceAll("\r","")
                .replaceAll("\n","");
    }
    public static byte[] fromBase64(String str){
        // Line breaks are removed first because the basic decoder rejects them, so wrapped input
        // still decodes.
        String s=str.replaceAll("\r","")
                .replaceAll("\n","");
            return Base64.getDecoder().decode(s);
    }
}
