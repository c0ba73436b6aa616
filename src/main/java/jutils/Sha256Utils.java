package jutils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

/** SHA-256 hash utilities. */
public class Sha256Utils
{
    private static final int bufferSize = 1024;
    private static final char[] hexDigits = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /** Private constructor, we only use static methods. */
    private Sha256Utils()
    {
        // nothing to construct
    }
    
    /** @return a new SHA-256 MessageDigest. */
    public static MessageDigest sha256Digest()
    {
        MessageDigest sha256 = null;
        try
        {
            // getInstance returns a new digest on each call, so callers do not share its state.
            sha256 = MessageDigest.getInstance( "SHA-256" );
        } catch( final NoSuchAlgorithmException e )
        {
            // Every Java platform must provide SHA-256; the unchecked exception spares callers a
            // throws clause.
            throw new IllegalArgumentException( e );
        }
        return sha256;
    }
    
    /** @return the hex representation of the SHA-256 hash of the given string. */
    public static String sha256Hex( final String str )
    {
        // A fixed UTF-8 encoding keeps the hash independent of the platform charset. A null str
        // throws NullPointerException.
        return toHex( sha256Digest().digest( str.getBytes( StandardCharsets.UTF_8 ) ) );
    }
    
    /** @return the hex representation of the SHA-256 hash of the content of a file. */
    public static String sha256File( final Path file ) throws IOException
    {
        Objects.requireNonNull( file, "file is null" );
        final MessageDigest sha256 = sha256Digest();
        byte[] buffer = null;
        int numBytesRead = 0;
        try( InputStream is = new BufferedInputStream( Files.newInputStream( file ) ) )
        {
            buffer = new byte[ bufferSize ];
            numBytesRead = is.read( buffer, 0, bufferSize );
            // read returns -1 only at end of stream; a zero-length read adds nothing to the hash.
            while( numBytesRead > -1 )
            {
                sha256.update( buffer, 0, numBytesRead );
                numBytesRead = is.read( buffer, 0, bufferSize );
            }
        }
        return toHex( sha256.digest() );
    }
    
    /** @return the hex representation of the bytes. */
    public static String toHex( final byte[] bytes )
    {
        Objects.requireNonNull( bytes, "data is null" );
        final int length = bytes.length;
        // Two hex chars per byte, so 32 bytes give 64 chars.
        final char[] result = new char[ length << 1 ];
        for( int i = 0, j = 0; i < length; ++i )
        {
            // Masking before the shift drops sign-extended bits: (byte)0xAB gives 0xA0 >>> 4 = 10,
            // which is 'a'.
            result[ j++ ] = hexDigits[ ( 0xf0 & bytes[ i ] ) >>> 4 ];
            result[ j++ ] = hexDigits[ 0x0f & bytes[ i ] ];
        }
        return new String( result );
    }
}
