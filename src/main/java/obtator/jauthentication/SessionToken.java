/*
 * Holds a session token value with its TokenType and converts it to other types through
 * TokenConverter; toString masks the value so logs never show the full token.
 */
package obtator.jauthentication;

import java.math.BigInteger;

public class SessionToken {

    private final BigInteger value;
    private final TokenType type;

    public SessionToken(BigInteger value, TokenType type) {
        this.value = value;
        this.type = type;
    }

    public SessionToken(byte[] value, long xyz) {
        // The bytes are read as a big-endian two's-complement number, so a first byte of 0x80 or
        // above gives a negative value; xyz selects the type via TokenType.forValue.
        this(new BigInteger(value), TokenType.forValue(xyz));
    }

    public BigInteger getValue() {
        return value;
    }

    public TokenType getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("XYZSessionToken[type=%s,token=%s]",type,TokenConverter.maskToken(value));
    }

    public SessionToken toSoft(){
        return TokenConverter.convert(SessionToken.this,TokenType.SOFT);
    }

    public SessionToken toTst(){
        return TokenConverter.convert(SessionToken.this,TokenType.TST);
    }

    public SessionToken toTwsro() {
        return TokenConverter.convert(SessionToken.this,TokenType.TWSRO);
    }

}
