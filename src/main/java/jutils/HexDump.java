package jutils;

/**
 *
 *
 * Class to create a hex dump of binary arrays.
 *
 */
public class HexDump
{
    /**
     * Two chars per byte value: index i << 1 holds the high-nibble digit and (i << 1) + 1 holds
     * the low one.
     */
    private static final char[] hexChars = new char[512 << 1];      // pre-calculated
    private static final String[] byteHexStrings = new String[256]; // pre-calculated
    /**
     * hexPadding[r] holds 16 - r blank three-char cells, so remainder 9 gives 7 cells (21 spaces)
     * to finish the hex column.
     */
    private static final String[] hexPadding = new String[16];
    
    /**
     * spacePadding[r] holds 16 - r spaces, so the ASCII column of a short last line stays 16 chars
     * wide.
     */
    private static final String[] spacePadding = new String[16];
    /**
     * Bytes 0x00-0x1F and 0x7F-0xFF print as '.', so each byte takes exactly one column and no
     * control character breaks a line.
     */
    private static final char[] asciiChars = new char[0x100];       // pre-calculated
    /**
     * Labels for the first 0x1000 lines are built once; later lines are formatted per call in
     * appendOffsetLabel.
     */
    private static final String[] offsetLabels = new String[0x1000];    // pre-calculated
    
    static
    {
        final char[] digits = "0123456789abcdef".toCharArray();
        
        // in essence we convert a byte to a String with its hex value
        for( int i = 0; i < 256; i++ )
        {
            hexChars[ i << 1 ] = digits[ 0xf & ( i >>> 4 ) ];
            hexChars[ ( i << 1 ) + 1 ] = digits[ 0xf & i ];
        }
        
        // pre-calculated values for 00 to 0x0F
        for( int i = 0; i < 10; i++ )
            byteHexStrings[ i ] = new StringBuilder( 2 ).append( '0' ).append( i ).toString();
        for( int i = 10; i < 16; i++ )
            byteHexStrings[ i ] = new StringBuilder( 2 ).append( '0' ).append( ( char )( 'a' + i - 10 ) ).toString();
        
        // hex values 10 to FF:
        for( int i = 16; i < byteHexStrings.length; i++ )
        {
            // For 16..255 Integer.toHexString already yields exactly two lowercase digits, so no
            // padding is needed.
            final String strValue = new StringBuilder( 2 ).append( Integer.toHexString( i ) ).toString();
            byteHexStrings[ i ] = strValue;
        }
        
        for( int i = 0; i < hexPadding.length; i++ )
        {
            final int numChars = hexPadding.length - i;
            StringBuilder sb = new StringBuilder( numChars * 3 );
            for( int j = 0; j < numChars; j++ )
                sb.append( "   " );
            hexPadding[ i ] = sb.toString();
        }
        for( int i = 0; i < spacePadding.length; i++ )
        {
            final int numChars = spacePadding.length - i;
            StringBuilder sb = new StringBuilder( numChars );
            for( int j = 0; j < numChars; j++ )
                sb.append( ' ' );
            spacePadding[ i ] = sb.toString();
        }
        
        for( int i = 0; i < asciiChars.length; i++ )
            if( i <= 0x1f || i >= 0x7f )
                asciiChars[ i ] = '.';
            else
                asciiChars[ i ] = ( char )i;
        
        for( int i = 0; i < offsetLabels.length; i++ )
        {
            final StringBuilder sb = new StringBuilder( 12 );
            // OR-ing in 0x100000000 forces nine hex digits, keeping the leading zeros. For i = 1
            // this gives "\n100000010".
            sb.append( '\n' ).append( Long.toHexString( ( i << 4 ) & 0xFFFFFFFFL | 0x100000000L ) );
            // length - 9 is the forced leading '1', which becomes the left border: "\n|00000010|".
            sb.setCharAt( sb.length() - 9, '|' );
            sb.append( '|' );
            offsetLabels[ i ] = sb.toString();
        }
    }
    
    /**
     * Private constructor, we only use static methods
     */
    private HexDump()
    {
        // nothing to construct
    }
    
    /**
     * Converts a primitive byte array into a hex dump.
     *
     * @param data array
     *
     * @return String with hex dump
     */
    public static String hexDump( final byte[] data )
    {
        // A null array throws NullPointerException here, before the null check in hexDumpRange is
        // reached.
        return hexDumpRange( data, 0, data.length );
    }
    
    /**
     * Generates a hexdump of a portion of a byte array.
     *
     * @param data source array
     * @param from start position of the interval
     * @param len length of the interval to dump
     *
     * @return the hex dump in a String, or an empty String if data is null
     */
    public static String hexDumpRange( final byte[] data, final int from, final int len )
    {
        if( data == null )
            return "";
        // from + len < 0 catches int overflow when both values are large.
        if( from < 0 || from > data.length || len < 0 || from + len > data.length || from + len < 0 )
            throw new IndexOutOfBoundsException();
        
        // This is only a sizing hint; the builder grows if it is too small.
        final StringBuilder builder =
                new StringBuilder( ( ( len / 16 ) + ( ( len % 15 ) == 0 ? 0 : 1 ) + 4 ) * 80 );
        appendHexDump( builder, data, from, len );
        return builder.toString();
    }
    
    /**
     * Generates a hexdump of a portion of a byte array. The format is:
     * <pre>
     *              +-------------------------------------------------+
     *              |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |
     *     +--------+-------------------------------------------------+----------------+
     *     |00000000| 68 65 6c 6c 6f 0a 54 68 69 73 20 69 73 20 61 74 |hello.This is at|
     *     |00000010| 20 74 68 65 20 65 6e 64 2e                      | the end.       |
     *     +--------+-------------------------------------------------+----------------+
     * </pre>
     * Nothing is appended if builder or data is null.
     *
     * @param builder the builder to append to
     * @param data source array
     * @param offset offset
     * @param count length of the interval to dump
     */
    public static void appendHexDump( final StringBuilder builder,
            final byte[] data, final int offset, final int count )
    {
        // Null input returns quietly, before any bounds check runs.
        if( builder == null || data == null )
            return;
        if( offset < 0 || offset > data.length
                || count < 0 || offset + count > data.length || offset + count < 0 )
            throw new IndexOutOfBoundsException();
        
        int startPos = offset;
        final int endPos = offset + count;
        
        builder.append( 
"         +-------------------------------------------------+\n" +
"         |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |\n" +
"+--------+-------------------------------------------------+----------------+" );
            
        // For example, count 25 gives one full line of 16 and a last line of 9 bytes.
        final int numFullLines = count >>> 4;
        final int remainder = count & 0xF;
        
        // this for loop is used to generate the hex and ascii dump of the input
        for( int lineCnt = 0; lineCnt < numFullLines; lineCnt++, startPos += 16 )
        {
            appendOffsetLabel( builder, lineCnt, startPos );
            final int lineMaxPos = startPos + 16;
            int lineStartPos = startPos;
            
            // & 0xFF turns the signed byte into a 0..255 table index.
            for( int exportPos = lineStartPos; exportPos < lineMaxPos; exportPos++ )
                builder.append( ' ' ).append( byteHexStrings[ data[ exportPos ] & 0xFF ] );
            
            // ascii dump of the line
            builder.append( " |" );
            for( int exportPos = lineStartPos; exportPos < lineMaxPos; exportPos++ )
                builder.append( asciiChars[ data[ exportPos ] & 0xFF ] );
            builder.append( '|' );
        }
        
        // final line only if necessary
        if( remainder != 0 )
        {
            appendOffsetLabel( builder, numFullLines, startPos );
            
            // this for loop is used to generate the hex and ascii dump of the final line
            final int lineMaxPos = startPos + remainder;
            int lineStartPos = startPos;
            
            for( int exportPos = lineStartPos; exportPos < lineMaxPos; exportPos++ )
                builder.append( ' ' ).append( byteHexStrings[ data[ exportPos ] & 0xFF ] );
            // Blanks stand in for the 16 - remainder missing hex cells so that " |" lines up with
            // full lines.
            builder.append( hexPadding[ remainder ] ).append( " |" );
            
            // ascii dump of the line
            for( int exportPos = lineStartPos; exportPos < lineMaxPos; exportPos++ )
                builder.append( asciiChars[ data[ exportPos ] & 0xFF ] );
            builder.append( spacePadding[ remainder ] );
            builder.append( '|' );
        }
        
        // With count 0 only the header and this footer are written.
        builder.append( "\n+--------+-------------------------------------------------+----------------+" );
    }
    
    /**
     * Returns the hex string of a single byte.
     * 
     * @param value of the byte.
     * 
     * @return A String with the value in hex format, such as: 00, 01, 02, 03, .. 0a, 0b, ... ff.
     */
    public static String byteToHex( final int value )
    {
        // Only the low 8 bits are used, so -1 and 255 both give "ff".
        return byteHexStrings[ 0xFF & value ];
    }
    
    /**
     * This method appends the offsetting addressing part as in:<pre>
     * |00000412|</pre>
     */
    private static void appendOffsetLabel( final StringBuilder builder, final int lineCnt, final int startPos )
    {
        // Past the table the label comes from startPos, using the same nine-digit trick as the
        // static block.
        if( lineCnt < offsetLabels.length )
            builder.append( offsetLabels[ lineCnt ] );
        else
        {
            builder.append( '\n' ).append( Long.toHexString( startPos & 0xFFFFFFFFL | 0x100000000L ) );
            builder.setCharAt( builder.length() - 9, '|' );
            builder.append( '|' );
        }
    }
}
