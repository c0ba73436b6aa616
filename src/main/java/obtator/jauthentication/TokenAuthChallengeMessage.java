/*
 * Handles the security-code token exchange under the fixed message id 776, using a three-string
 * body of account, security code and status. handleMessage works by sequence number: a challenge
 * pauses callback2 and hands itself to an AuthenticationTask on the Swing event thread; a result
 * reports errors; an error message drops the session token. callback.onMessage always receives a
 * null reply, since any answer to the challenge is left to the scheduled task.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TokenAuthChallengeMessage extends AuthMessage
{
    static final Logger log = LogManager.getLogger(TokenAuthChallengeMessage.class);

    public static final int TOKEN_MSG_ID = 776;

    String account;
    private String securityCode;
    private String status;

    public void setSecurityCode(String securityCode)
    {
        this.securityCode = securityCode;
    }

    public TokenAuthChallengeMessage()
    {
    }

    public TokenAuthChallengeMessage(int sequence)
    {
        super(false);
        this.setSequence(sequence);
    }

    @Override
    public int getMessageId()
    {
        return 776;
    }

    @Override
    public void reset()
    {
        super.reset();
        this.setSequence(0);
        this.account = null;
        this.securityCode = null;
        this.status = null;
    }

    @Override
    protected void readBody(ByteArrayInputStream stream) throws Exception
    {
        this.account = this.readString(stream);
        this.securityCode = this.readString(stream);
        this.status = this.readString(stream);
    }

    @Override
    protected void writeBody(ByteArrayOutputStream stream) throws Exception
    {
        this.writeString(stream, this.account);
        this.writeString(stream, this.securityCode);
        this.writeString(stream, this.status);
    }

    @Override
    public void handleMessage(int requestId, AuthenticationSession session, AuthCallback callback, AuthCallback2 callback2, AuthContext2 context) throws Exception
    {
        int type = this.getSequence();
        AuthMessage reply = null;

        // 2 = challenge, 4 = result, 5 = error
        if (type == 2)
        {
            log.info("Received CHALLENGE");

            // Pausing before invokeLater means the pause is in place before the task can run on
            // the event thread.
            callback2.pause();
            AuthenticationTask task = new AuthenticationTask(this, requestId, session, callback, callback2, context);

            SwingUtilities.invokeLater(task);
        }
        else if (type == 4)
        {
            log.info("Received Result");
            String result = this.status;

            if ("PASSED".equals(result))
            {
                log.info("Passed token authentication.");
            }
            else if (this.securityCode != null && this.securityCode.length() > 0)
            {
                callback.onError(requestId, this.securityCode);
            }
            else if ("FAILED".equals(result))
            {
                log.info("Failed token authentication.");
                callback.onError(requestId, "incorrect security code");
                session.setCurrentToken((SessionToken) null);
            }
        }
        else if (type == 5)
        {
            log.info("Received ERROR");

            // The token is cleared for every error, not only "EXPIRED", which just adds a log
            // line.
            if ("EXPIRED".equals(this.status))
            {
                log.info("Token expired.");
            }

            session.setCurrentToken((SessionToken) null);
        }
        else
        {
            log.info("Received unknown msg id " + type);
        }

        // The reply is never assigned, so onMessage gets null for every sequence.
        callback.onMessage(requestId, reply);
    }
}
