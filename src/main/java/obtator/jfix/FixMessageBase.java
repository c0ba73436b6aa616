/*
 * Builds and inspects FIX tag=value messages whose fields are separated by the SOH character.
 * exchange writes a header that holds a four-character "0000" body-length placeholder, lets the
 * subclass append its fields through writeBody, then overwrites the placeholder with the real
 * length and appends a checksum. The message type is instance state: the constructor sets it, and
 * exchange may replace it through validateMsgType. Static helpers replace non-ASCII characters in
 * values, locate fields and the trailer, recompute a body length, and extract tag 96 raw data as
 * ISO-8859-1 bytes.
 */
package obtator.jfix;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.HexDump;
import obtator.jutils.ServerTimeCalendar;
import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;

public abstract class FixMessageBase implements MessageChannel {
    private static final Logger log = LogManager.getLogger(FixMessageBase.class);
    public static final int MAX_ASCII = 128;
    private static final char REPLACEMENT_CHAR = '*';
	/**
	 * Index just past the body-length field: "8=FIX.4.1" (9) + SOH + "9=" (2) + "0000" (4) + SOH =
	 * 17. The placeholder digits occupy indexes 12 to 15.
	 */
	public static final int BODY_LENGTH_OFFSET = 8+1 + 2+1 + 4+1; // 17
	/**
	 * "10=" plus three checksum digits plus SOH, 7 characters.
	 */
	public static final int CHECKSUM_FIELD_LENGTH = 2+1 + 3+1;
	public static final String FIX_VERSION = "FIX.4.1";
	public static final String BEGIN_STRING_FIELD = "8=" + FIX_VERSION;
	public static final String COMP_BEGIN_STRING_FIELD = "8=FIXCOMP";
	public static final char []	SOH_ARRAY	    = { '\1' };
	public static final char SOH = SOH_ARRAY[0];
	public static final String SOH_STRING = new String(SOH_ARRAY);
	public static final int TAG_BEGIN_SEQ_NO    = 7;
	public static final int TAG_BEGIN_STRING    = 8;
	public static final int TAG_BODY_LENGTH     = 9;
	public static final int TAG_CHECKSUM        = 10;
	public static final int TAG_MSG_SEQ_NUM     = 34;
	public static final int TAG_MSG_TYPE        = 35;
	public static final int TAG_SENDING_TIME    = 52;
	public static final int TAG_TEST_REQ_ID     = 112;
	public static final int TAG_MSG_SEQ_EXT     = 8098;
	public static final int TAG_SECURE_DATA_LEN = 90;
	public static final int TAG_SECURE_DATA     = 91;
	public static final int TAG_RAW_DATA_LEN    = 95;
	public static final int TAG_RAW_DATA        = 96;
	public static final int TAG_EXT_FIELD       = 8349;
	public abstract void	 writeBody	      (StringBuffer buf);
	protected StringBuffer		 newBuffer         () { return new StringBuffer(); }
	/**
	 * The value is written even when it is SOH or non-ASCII, with no replacement.
	 */
	public static void appendCharField  (StringBuffer buf, int n, char    value) {
		buf.append(n);
		buf.append('=');
		buf.append (value);
		buf.append (SOH_STRING);
	}
	/**
	 * An empty value leaves out the whole field, tag included.
	 */
	public static void appendStringField(StringBuffer buf, int n, String  value) {
		if(StringUtils.isEmpty(value))
			return;
		buf.append(n);
		buf.append('=');
		buf.append (sanitizeValue(n, value));
		buf.append (SOH_STRING);
	}
	// Replaces every non-ASCII character from the first one on with '*'
	public static String sanitizeValue(final int field, final String value) {
		if(StringUtils.isEmpty(value))
			return value;
		int firstBadCharacterIndex = -1;
		for (int index = 0; index < value.length(); index++) {
			final char c = value.charAt(index);
			if (c >= MAX_ASCII) {
				firstBadCharacterIndex = index;
				break;
			}
		}
		if (firstBadCharacterIndex < 0)
			return value;
		log.warn(WarningFactory.createWarning("Fix Message contains Unicode. Field=" + field + " Value=["+value+"]" + '@' + firstBadCharacterIndex));
		final StringBuffer sb;
		sb = new StringBuffer(value.substring(0, firstBadCharacterIndex));
		for (int index = firstBadCharacterIndex; index < value.length(); index++) {
			if (value.charAt(index) < MAX_ASCII) {
				sb.append(value.charAt(index));
			} else {
				sb.append(REPLACEMENT_CHAR);
			}
		}
		final String out = sb.toString();
		return out;
	}
	/**
	 * The type given here is kept until exchange receives a type other than '?'.
	 */
	public FixMessageBase(char msgType) { setMsgType(msgType); }
	private char msgType;
	@Override public char  readType   () {return msgType;}
	private void setMsgType(char msgType) { this.msgType = msgType;}
	@Override public void  open        () {}
	@Override public boolean  accepts(char msgType) { return false; }
	@Override public boolean  isConnected    (    ) { return false; }
	/**
	 * The header must come first so that the placeholder sits at the fixed indexes 12 to 15. The
	 * length counts everything from index 17 to the end of the body and leaves out the checksum.
	 */
	@Override public final String  exchange    (int msgSeqNum, char msgType, String sendingTime) {
		validateMsgType(msgType);
		final StringBuffer buf = newBuffer ();
		writeHeader(buf, this.msgType, msgSeqNum, sendingTime);
		writeBody                 (buf     );
		// overwrite the "0000" body length placeholder
		buf.replace(BODY_LENGTH_OFFSET - 5, BODY_LENGTH_OFFSET - 1, FixMessageBase.zeroPad(buf.length() - BODY_LENGTH_OFFSET, 4));
		// Runs after the length is patched because the checksum covers those digits.
		appendChecksum(buf, buf.toString());
		return buf.toString();
	}
	/**
	 * '?' keeps the stored type, and a null sending time makes the header use the current
	 * timestamp.
	 */
	@Override public final String    readField  (int  msgSeqNum        ) {	return exchange(msgSeqNum, '?', null);	}
	/**
	 * Only pads and never truncates: zeroPad(42, 6) gives "000042", and a number longer than len
	 * comes back unchanged.
	 */
	public static final String zeroPad(final int n, final int len) {
		final String nstr = Integer.toString(n);
		int lead = len - nstr.length();
		final StringBuffer buf = new StringBuffer();
		for (int n1 = 0; n1 < lead; n1++) {
			buf.append('0');
		}
		buf.append(nstr);
		return buf.toString();
	}
	public final void writeHeader(StringBuffer buf, char msgType,
			int msgSeqNum, String sendingTime) {
			appendStringField(buf, TAG_BEGIN_STRING, FIX_VERSION);
			// Must stay exactly four characters to match BODY_LENGTH_OFFSET and the replace in
			// exchange.
			appendStringField(buf, TAG_BODY_LENGTH , "0000"     ); //  4 chars
			appendCharField  (buf, TAG_MSG_TYPE   , msgType     );
			appendStringField(buf, TAG_MSG_SEQ_NUM, zeroPad(msgSeqNum,6)       );
			sendingTime = sendingTime!=null?sendingTime:currentTimestamp();
			appendStringField(buf, TAG_SENDING_TIME, sendingTime);
	}
	/**
	 * '?' means keep the current type. If the stored type is also '?', the method only logs an
	 * error and does not throw.
	 */
	public final void validateMsgType(char msgType2) {
		if (msgType2 != '?') {
			setMsgType         (msgType2);
		}
		if (this.msgType == '?') { log.error("Error: no msgType"); }
	}
	/**
	 * The checksum is the sum of the character codes modulo 256, padded to three digits. For cs=7
	 * the loop runs 7-3-1-1=2 times, giving "007".
	 */
	public static final void appendChecksum(StringBuffer buf, String msg) {
			int cs  = 0;
			for (int  i = 0 ; i < msg.length(); i++) {
				cs += msg.charAt(i);
			}
			cs %= 256;
			final StringBuffer csbuf = new StringBuffer();
			String tmpl = Integer.toString (cs);
			for (int  j = 0 ; j < CHECKSUM_FIELD_LENGTH - 3 - 1 - tmpl.length(); j++) {
				csbuf.append ('0');
			}
			csbuf.append (tmpl);
			appendStringField(buf , TAG_CHECKSUM, csbuf.toString());
	}
	public static String currentTimestamp() {
		return ServerTimeCalendar.getUtcNowDateTime();
	}
	public static final String escapeSoh(String s) {
		// SOH has no special meaning as a regex, so each SOH becomes the literal "^A" for readable
		// logs.
		return s==null?s:s.replaceAll(SOH_STRING, "^A");
	}
	// Index of the field following the given tag, or -1
	public static int indexOfTagValue(final String s, int tag) {
		// Searches for the first occurrence of the text "tag=" anywhere in s, then for the SOH
		// after it, and returns the index just past that SOH. It returns -1 when s is blank, the
		// text is absent, or no SOH follows, and also when that SOH is the last character. With
		// tag 8 on "8=FIX.4.1<SOH>9=..." it returns 10.
		return (StringUtils.isBlank(s))?-1:(s.indexOf(tag + "=") == -1)?-1:(s.indexOf(SOH, s.indexOf(tag + "=") + (tag + "=").length()) == -1 || s.indexOf(SOH, s.indexOf(tag + "=") + (tag + "=").length()) >= s.length() - 1)?-1:s.indexOf(SOH, s.indexOf(tag + "=") + (tag + "=").length()) + 1;
	}
	// Index of the trailing "10=xxx" checksum field, or -1
	public static int findTrailerIndex(byte[] buff, int off, int len) {
		// Needs len of at least 8 and a range inside the buffer. The last seven bytes must be
		// "10=", three bytes, then SOH, and the byte before them must be SOH. For off=0 and len=30
		// it returns 23, the index of the '1'.
		return buff == null?-1:off < 0?-1:len < 8?-1:len > buff.length - off?-1:off + len - "10=".length() - 3 - 1 <= off?-1:buff[off + len - 1 - CHECKSUM_FIELD_LENGTH] != SOH?-1:buff[off + len - CHECKSUM_FIELD_LENGTH] != '1'?-1:buff[off + len - CHECKSUM_FIELD_LENGTH + 1] != '0'?-1:buff[off + len - CHECKSUM_FIELD_LENGTH + 2] != '='?-1:buff[off + len - 1] != SOH?-1:off + len - CHECKSUM_FIELD_LENGTH;
	}
	/**
	 * Assumes tag 9 directly follows the BeginString field. The builder is cut to "8=...<SOH>9="
	 * and the length of everything after the old length field is appended. For a remaining body
	 * "35=0<SOH>" this writes "9=5".
	 */
	public static void setBodyLength(StringBuilder sb) {
		String msg = sb.toString();
		int begIdx = indexOfTagValue(msg, TAG_BEGIN_STRING);
		if (begIdx == -1)
			return;
		int lenIdx = indexOfTagValue(msg, TAG_BODY_LENGTH);
		String body = lenIdx == -1?"":sb.substring(lenIdx);
		sb.setLength(begIdx + 2);
		sb.append(body.length());
		sb.append(SOH_STRING);
		sb.append(body);
	}
	/**
	 * Uses the first "95=". Its decimal length must be positive, "96=" must start right after its
	 * SOH, and exactly dataLen characters must be followed by a SOH.
	 */
	public static byte[] parseRawData(String msgStr) throws ParseException {
		String tag95 = "95=";
		int tag95Index = msgStr==null?-1:msgStr.indexOf(tag95);
		if (tag95Index == -1)
			throw new ParseException("Tag 95 not found", 0);
		int dataLenIndex = msgStr.indexOf(SOH, tag95Index);
		if (dataLenIndex == -1)
			throw new ParseException("Field separator not found", -1);
		int dataLenStart = tag95Index + tag95.length();
		String dataLenStr = msgStr.substring(dataLenStart, dataLenIndex);
		int dataLen;
		try {
			dataLen = Integer.parseInt(dataLenStr);
		} catch (NumberFormatException e) {
			throw new ParseException("Invalid data length: " + dataLenStr, dataLenStart);
		}
		if (dataLen <= 0)
			throw new ParseException("Invalid data length: " + dataLen, dataLenStart);
		String tag96 = "96=";
		int tag96Index = msgStr.indexOf(tag96, dataLenIndex);
		if (tag96Index != dataLenIndex + 1)
			throw new ParseException("Tag 96 not found", dataLenIndex + 1);
		int dataIndex = tag96Index + tag96.length();
		int endIndex = dataIndex + dataLen;
		if (endIndex >= msgStr.length())
			throw new ParseException("Not enough data", dataIndex);
		if (msgStr.charAt(endIndex) != SOH) {
			log.error("Invalid data length [tag95Index={},dataLenIndex={},dataLen={},tag96Index={},dataIndex={},endIndex={}],msg=\n{}",
					tag95Index, dataLenStart, dataLen, tag96Index, dataIndex, endIndex, HexDump.hexDump(toBytes
							(msgStr)));
			throw new ParseException("Invalid data length", -1);
		} else {
			// ISO-8859-1 turns each character back into one byte, so binary data survives.
			byte[] bytes = toBytes(msgStr.substring(dataIndex, endIndex));
			return bytes;
		}
	}
	/**
	 * Maps characters 0 to 255 one-to-one to bytes, which lets bytesToString reverse it. Null
	 * returns null.
	 */
	public static byte[] toBytes(String value) { return value == null?null:value.getBytes(StandardCharsets.ISO_8859_1); }
	public static String bytesToString(byte[] data) {
		// Unlike toBytes, null gives an empty string rather than null.
		return data!=null?new String(data, StandardCharsets.ISO_8859_1):"";
	}
	public static String bytesToStringRange(byte[] data, int offset, int length) {
		return data!=null?new String(data, offset, length, StandardCharsets.ISO_8859_1):"";
	}
} // EOF
