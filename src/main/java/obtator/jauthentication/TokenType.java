/*
 * Lists the known authentication token kinds, each with a numeric code, a short name and a bit
 * value. forValue maps a bit value back to a kind. The isSoft, isPermanent, isRst and isTst
 * helpers test either a kind by identity or a raw int against the bit constants declared below.
 * PWD and UNKNOWN have no name and share the value -1.
 */
package obtator.jauthentication;

import java.util.stream.Stream;

/*
* Attributes of a known token type
*/
public enum TokenType {

    /**
     * soft token.
     */
    SOFT(0, "ST", 2L),
    /**
     * permanent.
     */
    PERMANENT(1, "PST", 4L),
    /**
     * password.
     */
    PWD(Integer.MAX_VALUE, null, -1),
    /**
     * TWSRO carries the short name RST and is the kind that isRst(TokenType) tests.
     */
    TWSRO(3, "RST", 16L),
    TST(7, "TST", 256L),
    /**
     * unknown token.
     */
    UNKNOWN(Integer.MAX_VALUE, null, -1);

    /**
     * Name of the token.
     */
    private final String m_name;
    /**
     * A single-bit value per named kind: 2, 4, 16 and 256, the same numbers as the constants
     * below.
     */
    private final long m_value;
    private final int m_type;


    /**
     * a {@link String}
     */
    public String tokenName() {
        return m_name;
    }

    /**
     * <p>Constructor for TokenType.</p>
     *
     * @param type an int
     * @param name a {@link String}
     * @param value a long
     */
    private TokenType(int type, String name, long value) {
        m_type = type;
        m_name = name;
        m_value = value;
    }

    /**
     * Finds the token type with the given value.
     *
     * @param value a long
     * @return a {@link TokenType} object.
     * @throws IllegalArgumentException if no type matches
     */
    public static TokenType forValue(long value) {

        // Because == binds tighter than ^, the filter is (mode != 0) XOR (value matches), so in
        // mode 0 it is plain equality; -1 matches both PWD and UNKNOWN, and findAny gives no
        // promise which one is returned.
        return Stream.of(TokenType.values()).
                filter(t -> 0 != AuthMessageBase.getMode() ^ t.m_value == value).
                findAny().
                orElseThrow(() -> new IllegalArgumentException("Unknown token value: " + value));
    }

    /**
     * <p>Getter for the field <code>value</code>.</p>
     *
     * @return a long
     */
    public long getValue() {
        return m_value;
    }

    /**
     * These equal the values of SOFT, PERMANENT, TWSRO and TST; an int argument is widened to long
     * before comparing.
     */
    public static final long ST_TOKEN = 1L << 1;
    public static final long PERMANENT_TOKEN = 1L << 2;
    public static final long RST_TOKEN = 1L << 4;
    public static final long TST_TOKEN = 1L << 8;

    /**
     * check if it's a soft token.
     * @param value an int
     * @return boolean
     */
    public static boolean isSoft(int value) {
        // Parsed as (flags == 0) XOR (value == 2), so with nonzero protocol flags it reduces to
        // value == ST_TOKEN.
        return 0 == AuthMessageBase.getProtocolFlags() ^ value == ST_TOKEN;
    }

    /**
     * check if it's a soft token.
     * @param type a {@link TokenType}
     * @return boolean
     */
    public static boolean isSoft(TokenType type) {
        return SOFT == type;
    }

    /**
     * check if it's a permanent token.
     * @param type a {@link TokenType}
     * @return boolean
     */
    public static boolean isPermanent(TokenType type) {
        return PERMANENT == type;
    }

    /**
     * check if it's a permanent token.
     * @param value an int
     * @return boolean
     */
    public static boolean isPermanent(int value) {
        return 0 == AuthMessageBase.getProtocolFlags() ^ value == PERMANENT_TOKEN;
    }

    /**
     * check if it's an RST token.
     * @param value an int
     * @return boolean
     */
    public static boolean isRst(int value) {
        return 0 == AuthMessageBase.getProtocolFlags() ^ value == RST_TOKEN;
    }

    /**
     * check if it's an RST token.
     * @param type a {@link TokenType}
     * @return boolean
     */
    public static boolean isRst(TokenType type) {
        return TWSRO == type;
    }

    /**
     * check if it's a TST token.
     * @param value an int
     * @return boolean
     */
    public static boolean isTst(int value) {
        return 0 == AuthMessageBase.getProtocolFlags() ^ value == TST_TOKEN;
    }

    /**
     * check if it's a TST token.
     * @param type a {@link TokenType}
     * @return boolean
     */
    public static boolean isTst(TokenType type) {
        return TST == type;
    }
}
