/*
 * Carries a byte payload plus token and result strings, and on receipt acts on the sequence
 * number, which picks a challenge, result or error step. In mode 0 a challenge pauses callback2
 * and schedules an ImageAuthTask on the Swing event thread, while results and errors become
 * callback.onError calls with fixed or received text. Every path ends with callback.onMessage and
 * a null reply, even when a task has been scheduled.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public class TokenAuthMessage extends AuthMessage
{
  static final Logger LOG2 = LogManager.getLogger(TokenAuthMessage.class);
  public static final int MESSAGE_ID = 773;
  private byte[] payload;
  private String token;
  private String result;
  ImageChallengeHandler dispatcher;

  public void setPayload(byte[] payload)
  {
    this.payload = payload;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  public void setResult(String result)
  {
    this.result = result;
  }

  public String getResult()
  {
    return this.result;
  }

  public byte[] getPayload()
  {
    return this.payload;
  }

  public String getToken()
  {
    return this.token;
  }

  /**
   * The argument becomes the sequence that handleMessage switches on.
   */
  public TokenAuthMessage(int messageId)
  {
    super(false);
    setSequence(messageId);
  }

  public TokenAuthMessage()
  {
  }

  @Override
  public int getMessageId()
  {
    return 773;
  }

  @Override
  public void reset()
  {
    super.reset();
    // The sequence is cleared along with the three body fields.
    setSequence(0);
    this.payload = null;
    this.token = null;
    this.result = null;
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
    // Payload first, then token, then result, the order writeBody uses.
    this.payload = readBytes(is);
    this.token = readString(is);
    this.result = readString(is);
  }

  @Override
  protected void writeBody(ByteArrayOutputStream os)
    throws Exception
  {
    writeBytes(os, this.payload);
    writeString(os, this.token);
    writeString(os, this.result);
  }

  @Override
  public void handleMessage(final int id, AuthenticationSession session, AuthCallback callback, AuthCallback2 callback2, AuthContext2 context2)
    throws Exception
  {
    // Non-zero only in mode 0.
    int protocolFlags = AuthMessageBase.getProtocolFlags();
    int msgId = getSequence();

    if (protocolFlags != 0)
    {
      if (msgId == 2)
      {
        LOG2.info("Received CHALLENGE: {}", Integer.valueOf(getPayload().length));
        // callback2 is paused before the task is queued, so the pause is in place by the time the
        // task runs.
        callback2.pause();
        final ImageAuthTask runner = new ImageAuthTask(this, id, session, callback, callback2, context2);
        // invokeLater queues the task on the Swing event thread and returns at once.
        SwingUtilities.invokeLater(runner);
      }
      else if (msgId == 4)
      {
        LOG2.info("Received Result");
        String result = getResult();

        // PASSED is only logged; no callback reports it.
        if ("PASSED".equals(result))
        {
          LOG2.info("Passed token authentication.");
        }
        else
        {
          String storedToken = getToken();

          // A non-empty token is reported as the error text and takes precedence over the FAILED
          // check.
          if ((null != storedToken) && (getToken().length() > 0))
          {
            callback.onError(id, getToken());
          }
          else if ("FAILED".equals(result))
          {
            LOG2.info("Failed token authentication.");
            callback.onError(id, "incorrect security code");
          }
        }
      }
      else if (msgId == 5)
      {
        LOG2.info("Received ERROR");
        String result = getResult();

        // Only EXPIRED is reported; any other error result is logged and nothing more.
        if ("EXPIRED".equals(result))
        {
          LOG2.info("Your secure code card has expired.");
          callback.onError(id, "secure code card has expired");
        }
      }
      else
      {
        LOG2.info("Received unknown msg id {}", Integer.valueOf(msgId));
      }
    }
    else
    {
      // outside the default mode only logging takes place
      if (msgId == 2)
      {
        // Sequence 2 is logged here, and the unknown-id line below is logged for it too.
        LOG2.info("Received ERROR");
        getResult();
      }

      LOG2.info("Received unknown msg id {}", Integer.valueOf(msgId));
    }

    // Reached on every path, so the caller always receives a null reply.
    callback.onMessage(id, null);
  }
}
