/*
 * Defines the binary wire format shared by authentication messages: a header of four big-endian
 * 4-byte ints and a length-prefixed user name, followed by a body that each subclass writes and
 * reads itself. serialize writes the header through writeHeader and then calls writeBody, and
 * parse reads the same fields back in the same order before calling readBody, so both sides must
 * agree on field order. Strings and byte arrays carry a 4-byte length and, only while the static
 * mode is 0, zero padding up to a 4-byte boundary. The static mode and version are shared by every
 * message in the process.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public abstract class AuthMessage extends AuthMessageBase
{
  private static final Logger LOG = LogManager.getLogger(AuthMessage.class);
  protected static final String DELIMITER = "|";
  protected static final String DELIMITER_PATTERN = "\\|";
  protected static final String PROTOCOL_VERSION = "0001";
  public static final String RESULT_FAILED = "FAILED";
  public static final String RESULT_PASSED = "PASSED";
  public static final String ENCODING_ASCII = "US-ASCII";
  private static final int ZERO_FLAG = 0;

  /**
   * Holds the second header int, the sender's message id; only parse sets it.
   */
  int messageType;

  /**
   * Must write exactly the fields readBody reads, in the same order, or parsing of the receiving
   * side goes out of step.
   */
  protected abstract void writeBody(ByteArrayOutputStream os) throws Exception;

  protected abstract void readBody(ByteArrayInputStream is) throws Exception;

  void setUnsecured(boolean result)
  {
    this.unsecured = result;
  }

  protected AuthMessage(boolean object)
  {
  }

  protected AuthMessage()
  {
  }

  @Override
  public int getMessageId()
  {
    return 0;
  }

  /**
   * Decides whether to warn about a user name found in a parsed header. In mode 0 an empty name is
   * accepted silently and a non-empty one is accepted only when unsecured is set; in any other
   * mode the warning fires when the name is empty.
   */
  void logUnexpectedUser(String userName)
  {
    int currentMode = AuthMessageBase.getMode();
    boolean hasUserName = StringUtils.isNotEmpty(userName);
    boolean allowed = hasUserName;

    if (currentMode == 0)
    {
      if (!hasUserName)
      {
        return;
      }

      allowed = this.unsecured;
    }

    if (!allowed)
    {
      // The name itself is never logged, only a fixed placeholder.
      LOG.warn("WARNING: Received {} with userName {} in it - this is not expected", new Object[]
      {
        getClass().getName(), "NOT PRINTED"
      });
    }
  }

  public void reset()
  {
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // Gives "0001|" whatever the field values are.
    sb.append("0001");
    sb.append("|");
    return sb.toString();
  }

  public String describe()
  {
    // For a ConfigMessage in mode 0 with the default limit and sequence 2 this gives
    // "ConfigMessage: 20|770|2|_".
    return String.format("%s: %s|%s|%s|%s", new Object[]
    {
      getClass().getSimpleName(), Integer.valueOf(getTimeout()), Integer.valueOf(getMessageId()), Integer.valueOf(getSequence()), "_"
    });
  }

  /**
   * Reads the header in the order writeHeader writes it, then hands the rest of the stream to
   * readBody. An exception stops reading, and the fields already set keep their values.
   */
  public final void parse(byte[] bytes)
  {
    ByteArrayInputStream is = new ByteArrayInputStream(bytes);

    try
    {
      // The first header int is stored as the limit, which getTimeout reports back.
      setLimit(readInt(is));
      this.messageType = readInt(is);
      // The third int, which writeHeader always writes as 1, is read and discarded.
      readInt(is);
      setSequence(readInt(is));
      String userName = readString(is);
      logUnexpectedUser(userName);
      readBody(is);
    }
    catch (Exception ex)
    {
    }
  }

  public final byte[] toBytes()
  {
    // With a null user name, mode 0 writes it as an empty string of length 0 with no padding.
    return serialize(null);
  }

  public final byte[] serialize(String userName)
  {
    checkUserName(userName);
    // 8000 is only the initial buffer capacity; the stream grows for larger bodies.
    ByteArrayOutputStream os = new ByteArrayOutputStream(8000);

    try
    {
      writeHeader(os, getSequence(), userName);
      writeBody(os);
    }
    catch (Exception ex)
    {
      // Any failure in the header or body is rethrown unchecked, naming the concrete message
      // class.
      throw new IllegalStateException("Failed to serialize " + getClass().getName(), ex);
    }

    return os.toByteArray();
  }

  public static int readInt(InputStream is)
    throws Exception
  {
    byte[] bytes = new byte[4];
    is.read(bytes, 0, 4);
    return bytesToInt(bytes);
  }

  public static void writeInt(OutputStream os, int result)
    throws Exception
  {
    byte[] bytes = intToBytes(result);
    os.write(bytes);
  }

  public static long readLong(InputStream is)
    throws Exception
  {
    byte[] bytes = new byte[8];
    is.read(bytes, 0, 8);
    return bytesToLong(bytes);
  }

  public static void writeLong(OutputStream os, long result)
    throws Exception
  {
    byte[] bytes = longToBytes(result);
    os.write(bytes);
  }

  /**
   * Reads a 4-byte length, then that many ASCII bytes, then in mode 0 the padding that writeString
   * adds.
   */
  public static String readString(InputStream is)
    throws Exception
  {
    byte[] bytes = new byte[4];
    is.read(bytes, 0, 4);
    int textLength = bytesToInt(bytes);
    // Rejects a negative length or one larger than the remaining input before the array is
    // allocated.
    checkLength(is, textLength);
    int encodingFlag = AuthMessageBase.getMode();
    byte[] textBytes = new byte[textLength];
    is.read(textBytes, 0, textLength);
    String text = new String(textBytes, "US-ASCII");
    // A length of 5 gives 5 % 4 = 1, so 3 padding bytes are skipped; a length of 8 gives 0 and
    // nothing is skipped.
    int paddingLength = textLength % 4;

    // skip the padding up to the next 4-byte boundary
    if ((encodingFlag == 0) && (paddingLength > 0))
    {
      is.read(bytes, 0, 4 - paddingLength);
    }

    return text;
  }

  public static void writeString(OutputStream os, String result)
    throws Exception
  {
    // The protocol flags are non-zero exactly when the mode is 0.
    int protocolFlags = AuthMessageBase.getProtocolFlags();

    if ((protocolFlags != 0) && (result == null))
    {
      result = "";
    }

    byte[] bytes = result.getBytes("US-ASCII");
    os.write(intToBytes(bytes.length));
    os.write(bytes);
    int paddingLength = bytes.length % 4;
    int paddingSize = paddingLength;

    // Outside mode 0 no padding follows the string, matching readString.
    if (protocolFlags == 0)
      return;

    if (protocolFlags != 0)
    {
      if (paddingLength <= 0)
        return;

      paddingSize = 4;
    }

    // pad with zeros up to the next 4-byte boundary
    byte[] padding = new byte[paddingSize];
    padding[0] = 0;
    padding[1] = 0;
    padding[2] = 0;
    padding[3] = 0;
    // Writes only 4 - paddingLength zeros: a 6-byte string gives 6 % 4 = 2 and so 2 zero bytes,
    // ending on a 4-byte boundary.
    os.write(padding, 0, 4 - paddingLength);
  }

  public static byte[] readBytes(InputStream is)
    throws Exception
  {
    byte[] bytes = new byte[4];

    int nullValue = AuthMessageBase.getMode();
    is.read(bytes, 0, 4);
    int length = bytesToInt(bytes);
    // The length is checked against the bytes left in the stream, as in readString.
    checkLength(is, length);
    byte[] result2 = new byte[length];
    is.read(result2, 0, length);
    int paddingLength = length % 4;

    // skip the padding up to the next 4-byte boundary
    if ((nullValue == 0) && (paddingLength > 0))
    {
      is.read(bytes, 0, 4 - paddingLength);
    }

    return result2;
  }

  private static void checkLength(InputStream is, int length)
    throws IOException
  {
    // For a ByteArrayInputStream, available() is the number of bytes not yet read.
    if ((length < 0) || (length > is.available()))
    {
      throw new IOException("Invalid field length: " + length);
    }
  }

  public static void writeBytes(OutputStream os, byte[] result)
    throws Exception
  {
    byte[] bytes;
    int mode = AuthMessageBase.getMode();

    // In mode 0 a null array is written as an empty one, length 0 and no padding.
    if ((mode == 0) && (null == result))
    {
      bytes = new byte[0];
    }
    else
    {
      bytes = result;
    }

    os.write(intToBytes(bytes.length));
    os.write(bytes);
    int paddingLength = bytes.length % 4;
    int paddingSize = paddingLength;

    // Outside mode 0 no padding follows the bytes, matching readBytes.
    if (mode != 0)
      return;

    if (mode == 0)
    {
      if (paddingLength <= 0)
        return;

      paddingSize = 4;
    }

    // pad with zeros up to the next 4-byte boundary
    byte[] padding = new byte[paddingSize];
    padding[0] = 0;
    padding[1] = 0;
    padding[2] = 0;
    padding[3] = 0;
    os.write(padding, 0, 4 - paddingLength);
  }

  /**
   * Big-endian: 770 becomes {0, 0, 3, 2}.
   */
  public static byte[] intToBytes(int result)
  {
    byte[] bytes = new byte[4];
    bytes[0] = (byte) (0xFF & result >> 24);
    bytes[1] = (byte) (0xFF & result >> 16);
    bytes[2] = (byte) (0xFF & result >> 8);
    bytes[3] = (byte) (0xFF & result);
    return bytes;
  }

  public static int bytesToInt(byte[] bytes)
  {
    // Masking with 0xFF stops sign extension, so a byte of 0xFF adds 255 rather than -1.
    int results = bytes[0] & 0xFF;
    results <<= 8;
    results |= bytes[1] & 0xFF;
    results <<= 8;
    results |= bytes[2] & 0xFF;
    results <<= 8;
    results |= bytes[3] & 0xFF;
    return results;
  }

  public static byte[] longToBytes(long result)
  {
    byte[] bytes = new byte[8];
    bytes[0] = (byte) (int) (0xFF & result >> 56);
    bytes[1] = (byte) (int) (0xFF & result >> 48);
    bytes[2] = (byte) (int) (0xFF & result >> 40);
    bytes[3] = (byte) (int) (0xFF & result >> 32);
    bytes[4] = (byte) (int) (0xFF & result >> 24);
    bytes[5] = (byte) (int) (0xFF & result >> 16);
    bytes[6] = (byte) (int) (0xFF & result >> 8);
    bytes[7] = (byte) (int) (0xFF & result);
    return bytes;
  }

  public static long bytesToLong(byte[] bytes)
  {
    long results = bytes[0] & 0xFF;
    results <<= 8;
    results |= bytes[1] & 0xFF;
    results <<= 8;
    results |= bytes[2] & 0xFF;
    results <<= 8;
    results |= bytes[3] & 0xFF;
    results <<= 8;
    results |= bytes[4] & 0xFF;
    results <<= 8;
    results |= bytes[5] & 0xFF;
    results <<= 8;
    results |= bytes[6] & 0xFF;
    results <<= 8;
    results |= bytes[7] & 0xFF;
    return results;
  }

  /**
   * Subclasses act on a received message; id is passed back unchanged to the callbacks.
   */
  public abstract void handleMessage(int id, AuthenticationSession session, AuthCallback callback, AuthCallback2 callback2, AuthContext2 context2)
    throws Exception;

  public static void setVersion(int version)
  {
    AuthMessage.version = version;
  }

  public static int getVersion()
  {
    return AuthMessage.version;
  }

  public static int getFeatureFlags()
  {
    // Returns 110 only after setVersion(0); with the version of 11 set at class load it returns 0.
    return (AuthMessage.getVersion() == 0) ? 110 : 0;
  }

  static
  {
    // version has no initializer of its own, so this 11 is the value it holds until setVersion is
    // called.
    AuthMessage.setVersion(11);
  }

  /**
   * Set through setUnsecured; logUnexpectedUser reads it in mode 0.
   */
  private boolean unsecured;
  private static int version;
}
