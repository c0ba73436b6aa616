/*
 * Reads and writes the wire format of authentication messages: big-endian four-byte ints, and
 * strings or byte arrays sent as a four-byte length, then the data and, in mode 0, zero padding up
 * to a multiple of four. parse reads a three-int header, takes the second int as the type code and
 * fills one of eight message objects held by the parser. Those objects are created once and
 * reused, so a returned message is reset and overwritten by the next parse of the same code. One
 * parser therefore suits a single caller at a time, while the static helpers keep no state.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;

public class MessageParser {

    /**
     * One reused instance per message kind; parse resets and refills them instead of allocating.
     */
    private ConfigMessage m_loginMessage = new ConfigMessage();
    private AuthFinishMessage m_ackMessage = new AuthFinishMessage();
    private SrpMessage m_pingMessage = new SrpMessage();
    private TokenAuthMessage m_alertMessage = new TokenAuthMessage();
    private AuthTokenMessage m_statusMessage = new AuthTokenMessage();
    private AuthMessage2 m_srpMsgB = new AuthMessage2();
    private SessionAuthMessage m_sessionMsgB = new SessionAuthMessage();
    private TokenAuthChallengeMessage m_authMsgB = new TokenAuthChallengeMessage();

    public MessageParser() {
        this(false);
    }

    /**
     * The unsecured setting is pushed into every message object here, once.
     */
    public MessageParser(boolean unsecured) {
        m_loginMessage.setUnsecured(unsecured);
        m_ackMessage.setUnsecured(unsecured);
        m_pingMessage.setUnsecured(unsecured);
        m_alertMessage.setUnsecured(unsecured);
        m_statusMessage.setUnsecured(unsecured);
        m_srpMsgB.setUnsecured(unsecured);
        m_sessionMsgB.setUnsecured(unsecured);
        m_authMsgB.setUnsecured(unsecured);
    }

    /**
     * Parses a serialized message to determine its type and fills the
     * matching, reused message object.
     *
     * @param msg bytes
     * @return parsed message instance, null for an unknown type
     */
    public AuthMessage parse(byte[] msg) {
        AuthMessage result = null;
        int flags = AuthMessageBase.getProtocolFlags();

        ByteArrayInputStream in = new ByteArrayInputStream(msg);
        try {
            // In the header, the first and third ints are skipped and the second chooses the
            // message kind, e.g. bytes 00 00 03 08 give 776.
            readInt(in);
            int sender = readInt(in);
            readInt(in);

            LogManager.getLogger(MessageParser.class).info("Receiver: {}", sender);
            if (0 != flags) {
                // Codes 772 and 781 share the session message object; codes outside 770 to 777 and
                // 781 leave result null.
                switch (sender) {
                    case 770:
                        m_loginMessage.reset();
                        m_loginMessage.parse(msg);
                        result = m_loginMessage;
                        break;
                    case 771:
                        m_ackMessage.reset();
                        m_ackMessage.parse(msg);
                        result = m_ackMessage;
                        break;
                    case 772:
                    case 781:
                        m_sessionMsgB.reset();
                        m_sessionMsgB.parse(msg);
                        result = m_sessionMsgB;
                        break;
                    case 773:
                        m_alertMessage.reset();
                        m_alertMessage.parse(msg);
                        result = m_alertMessage;
                        break;
                    case 774:
                        m_statusMessage.reset();
                        m_statusMessage.parse(msg);
                        result = m_statusMessage;
                        break;
                    case 775:
                        m_srpMsgB.reset();
                        m_srpMsgB.parse(msg);
                        result = m_srpMsgB;
                        break;
                    case 776:
                        m_authMsgB.reset();
                        m_authMsgB.parse(msg);
                        result = m_authMsgB;
                        break;
                    case 777:
                        m_pingMessage.reset();
                        m_pingMessage.parse(msg);
                        result = m_pingMessage;
                        break;
                    default:
                        break;
                }
            } else {
                result = m_loginMessage;
            }

        } catch (Exception e) {
            LogManager.getLogger(MessageParser.class).error(e);
        }

        return result;
    }

    /**
     * The count from in.read is not checked, so bytes past the end of the stream stay zero instead
     * of raising an error; 00 00 03 02 decodes to 770.
     */
    public static int readInt(InputStream in) throws Exception {
        byte[] buf8 = new byte[4];
        in.read(buf8, 0, 4);
        return decodeInt(buf8);
    }

    public static void writeInt(OutputStream out, int num) throws Exception {
        out.write(encodeInt(num));
    }

    /**
     * For a length of 5 in mode 0, five ASCII bytes are read and then 3 padding bytes are skipped,
     * so the next field starts on a four-byte boundary.
     */
    public static String readString(InputStream in) throws Exception {
        byte[] buf8 = new byte[4];
        in.read(buf8, 0, 4);
        int length = decodeInt(buf8);
        int flags = AuthMessageBase.getMode();
        byte[] buf = allocate(in, length);
        in.read(buf, 0, length);
        String tmp = new String(buf, "US-ASCII");

        int rng = length % 4;
        if (0 == flags)
            if (rng > 0)
                in.read(buf8, 0, 4 - rng); // skip the padding

        return tmp;
    }

    public static void writeString(OutputStream out, String tmp) throws Exception {
        int flags = AuthMessageBase.getProtocolFlags();

        String s = tmp;

        if (0 != flags) {
            if (null == tmp) {
                s = "";
            }
        }

        // The prefix counts only the ASCII data, never the padding: "abcde" writes 5, then five
        // bytes, then 3 zero bytes when padded.
        byte[] buf = s.getBytes("US-ASCII");
        out.write(encodeInt(buf.length));
        out.write(buf);

        int rng = buf.length % 4;
        int padSize = rng;
        // no padding outside mode 0, as readString
        if (0 == flags)
            return;
        if (0 != flags) {
            if (rng <= 0) {
                return;
            }
            padSize = 4;
        }
        // add the padding
        byte[] padding = new byte[padSize];
        padding[0] = 0;
        padding[1] = 0;
        padding[2] = 0;
        padding[3] = 0;
        out.write(padding, 0, 4 - rng);
    }

    /**
     * Same layout as readString: length, data and, in mode 0, padding to the next multiple of
     * four, which is skipped and not returned.
     */
    public static byte[] readBytes(InputStream in) throws Exception {
        byte[] buf8 = new byte[4];
        in.read(buf8, 0, 4);
        int length = decodeInt(buf8);
        byte[] buf = allocate(in, length);
        in.read(buf, 0, length);

        int flags = AuthMessageBase.getMode();
        int rng = length % 4;
        if (0 == flags)
            if (rng > 0) {
                in.read(buf8, 0, 4 - rng); // skip the padding
            }

        return buf;
    }

    /**
     * Rejects a negative length or one beyond the bytes still available, so a corrupt prefix
     * cannot cause a huge allocation; padding is not counted in this check.
     */
    private static byte[] allocate(InputStream in, int length) throws IOException {
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid field length: " + length);
        }
        return new byte[length];
    }

    public static void writeBytes(OutputStream out, byte[] tmp) throws Exception {
        int flags = AuthMessageBase.getMode();

        byte[] buf = tmp;

        // In mode 0 a null array is written as an empty one: a zero length with no data and no
        // padding.
        if (0 == flags) {
            if (null == tmp) {
                buf = new byte[0];
            }
        }

        out.write(encodeInt(buf.length));
        out.write(buf);

        // In mode 0, seven bytes give rng 3 and one zero pad byte, and an exact multiple of four
        // gets none.
        int rng = buf.length % 4;
        int padSize = rng;
        // no padding outside mode 0, as readBytes
        if (0 != flags)
            return;
        if (0 == flags) {
            if (rng <= 0) {
                return;
            }
            padSize = 4;
        }
        // add the padding
        byte[] padding = new byte[padSize];
        padding[0] = 0;
        padding[1] = 0;
        padding[2] = 0;
        padding[3] = 0;
        out.write(padding, 0, 4 - rng);
    }

    /**
     * Big-endian, most significant byte first: 770 becomes 00 00 03 02.
     */
    public static byte[] encodeInt(int num) {
        byte[] msg = new byte[4];
        encodeInt(num, msg);
        return msg;
    }

    public static void encodeInt(int num, byte[] buf) {
        buf[0] = (byte) (0xff & (num >> 24));
        buf[1] = (byte) (0xff & (num >> 16));
        buf[2] = (byte) (0xff & (num >> 8));
        buf[3] = (byte) (0xff & num);
    }

    public static int decodeInt(byte[] msg) {
        return decodeIntAt(msg, 0);
    }

    /**
     * Each byte is masked with 0xff so negative bytes do not sign-extend over the higher ones; pos
     * + 3 must lie inside the array or an ArrayIndexOutOfBoundsException follows.
     */
    public static int decodeIntAt(byte[] msg, int pos) {
        return ((msg[0 + pos] & 0xff) << 24)
                | ((msg[1 + pos] & 0xff) << 16)
                | ((msg[2 + pos] & 0xff) << 8)
                | (msg[3 + pos] & 0xff);
    }

    /**
     * Extracts a message code from an incoming message.
     *
     * @param bytes
     * @return int constant, -1 on failure
     */
    public static int peekMessageType(byte[] bytes) {
        /*
        Reads Auth message type. This is the 4th group of 4 bytes.
         */
        int result = -1;
        // The type sits at bytes 12 to 15; with a shorter buffer, readInt fills the missing bytes
        // with zero instead of failing.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        try {
            readInt(in);
            readInt(in);
            readInt(in);
            result = readInt(in);
        } catch (Exception e) {
            LogManager.getLogger(MessageParser.class).error(e);
        }
        return result;
    }
}
