/*
 * Holds the header state each message carries (a sequence number and a limit reported as the
 * timeout), together with the process-wide mode that selects between wire-format variants.
 * writeHeader emits the header in the order AuthMessage.parse reads it, and getTimeout,
 * getProtocolFlags and the string and byte codecs in AuthMessage all branch on the static mode,
 * which starts at 0.
 */
package obtator.jauthentication;

import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;

import obtator.jutils.StringUtils;

public abstract class AuthMessageBase

{
  public static final int TYPE_CODE_5 = 5;

  public static final int TYPE_CODE_6 = 6;
  public static final int TYPE_CODE_8 = 8;
  public static final int TYPE_CODE_23 = 23;
  public static final int TYPE_CODE_24 = 24;
  public static final int TYPE_CODE_26 = 26;
  private static volatile int defaultTimeout = 20;
  private int sequence;
  /**
   * Integer.MAX_VALUE marks a limit that was never set.
   */
  private int limit = Integer.MAX_VALUE;

  /**
   * In mode 0 an unset limit reports the default timeout, 20 unless changed; any other limit, or
   * any mode other than 0, returns the limit unchanged.
   */
  public int getTimeout()
  {
    int localLimit = this.limit;

    if (AuthMessageBase.getMode() == 0)
    {
      localLimit = ((localLimit != Integer.MAX_VALUE) ? this.limit : AuthMessageBase.defaultTimeout);
    }

    return localLimit;
  }

  public abstract int getMessageId();

  public final int getSequence()
  {
    return this.sequence;
  }

  protected final int getLimit()
  {
    return this.limit;
  }

  public static void setDefaultTimeout(int timeout)
  {
    AuthMessageBase.defaultTimeout = timeout;
  }

  protected void setLimit(int limit)
  {
    this.limit = limit;
  }

  protected void setSequence(int sequence)
  {
    this.sequence = sequence;
  }

  protected final void writeHeader(OutputStream os, int value, String userName)
    throws Exception
  {
    AuthMessage.writeInt(os, getTimeout());
    AuthMessage.writeInt(os, getMessageId());
    // The third header field is always 1; parse skips it.
    AuthMessage.writeInt(os, 1);
    AuthMessage.writeInt(os, value);
    AuthMessage.writeString(os, userName);
  }

  protected static void checkUserName(String userName)
  {
    if (StringUtils.isNotEmpty(userName))
    {
      LogManager.getLogger(AuthMessageBase.class).warn("Username is not expected");
    }
  }

  public static void setMode(int newMode)
  {
    AuthMessageBase.mode = newMode;
  }

  public static int getMode()
  {
    return AuthMessageBase.mode;
  }

  public static int getProtocolFlags()
  {
    // Gives 16 in mode 0 and 0 in any other mode.
    return (AuthMessageBase.getMode() == 0) ? 16 : 0;
  }

  static
  {
    AuthMessageBase.setMode(0);
  }

  private static int mode;
  public static final int DEFAULT_TIMEOUT_ALT = 20;
}
