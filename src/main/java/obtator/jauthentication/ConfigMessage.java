/*
 * Carries four configuration values and reacts to them on receipt. The body is three 4-byte ints
 * and one 8-byte long, 20 bytes in all, read and written in the same order. In mode 0
 * handleMessage copies the values into the session; in either mode it then answers with an
 * SrpMessage holding the session's challenge or hands control to session.startAuthentication.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;

public class ConfigMessage extends AuthMessage
{
  public static final int MESSAGE_ID = 770;
  private int interval;
  private int retries;
  private int flags;
  private long timestamp;

  @Override
  public int getMessageId()
  {
    return 770;
  }

  public ConfigMessage()
  {
  }

  /**
   * The argument becomes the sequence, which handleMessage reads as the sub-message id.
   */
  public ConfigMessage(int messageId)
  {
    super(false);
    setSequence(messageId);
  }

  @Override
  public void reset()
  {
    super.reset();
    // The sequence is cleared as well, so a reset message no longer passes the sequence check in
    // handleMessage.
    setSequence(0);
    this.interval = 0;
    this.retries = 0;
    this.flags = 0;
    this.timestamp = 0L;
  }

  @Override
  public String toString()
  {
    return super.toString();
  }

  @Override
  protected void readBody(ByteArrayInputStream is)
    throws Exception
  {
    this.interval = readInt((InputStream) is);
    this.retries = readInt((InputStream) is);
    this.flags = readInt((InputStream) is);
    this.timestamp = readLong(is);
  }

  @Override
  protected void writeBody(ByteArrayOutputStream os)
    throws Exception
  {
    writeInt(os, this.interval);
    writeInt(os, this.retries);
    writeInt(os, this.flags);
    writeLong(os, this.timestamp);
  }

  @Override
  public void handleMessage(int id, AuthenticationSession session, AuthCallback callback, AuthCallback2 callback2, AuthContext2 context2)
    throws Exception
  {
    AuthMessage result = null;
    int mode = AuthMessageBase.getMode();
    int messageId = getSequence();
    int passwordLength;

    // In mode 0 only sequence 2 is handled; any other value is logged and answered with a null
    // message.
    if (mode == 0)
    {
      if (messageId != 2)
      {
        LogManager.getLogger(ConfigMessage.class).info("Received unknown msg id " + messageId);
        callback.onMessage(id, result);
        return;
      }

      LogManager.getLogger(ConfigMessage.class).info("Received Config");
      session.setInterval(this.interval);
      session.setRetries(this.retries);
      session.setFlags(this.flags);
      passwordLength = session.getPasswordLength();
    }
    else
    {
      // Outside mode 0 the sequence itself stands in for the password length and the session is
      // not updated.
      passwordLength = messageId;
    }

    if (passwordLength == 0)
    {
      // A zero length leads to a reply holding challenge B in hexadecimal, so a challenge of 255
      // is sent as "ff".
      SrpMessage srpMessage = new SrpMessage(1);
      String response = session.getChallengeB().toString(16);
      srpMessage.setClientEphemeral(response);
      result = srpMessage;
      callback.onMessage(id, result);
      return;
    }

    // A non-zero length leaves the reply to the session's authentication flow.
    session.startAuthentication(id, callback, callback2, context2);
  }
}
