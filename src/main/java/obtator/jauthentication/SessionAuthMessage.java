/*
 * Represents the session-token exchange: the same class parses server challenge and result
 * messages and builds the client's digest reply. Its message id depends on state, returning 781
 * once digest bytes are set and 772 otherwise, and writeBody follows that id when deciding whether
 * to append those bytes. handleMessage works by sequence number: a challenge (2) produces a
 * sequence-3 reply, and a result (4) updates the forced-refresh flag and the session token. The
 * reply, or null, always goes to callback.onMessage.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class SessionAuthMessage extends AuthMessage
{
    private static final Logger log = LogManager.getLogger(SessionAuthMessage.class);

    public static final int SESSION_MSG_ID = 772;
    public static final int DIGEST_MSG_ID = 781;

    public static final String READ_ONLY_FAILED_MSG = "Failed read-only authentication";

    private String token;
    private String digest;
    private String status;
    private byte[] payload;
    private byte[] digestBytes;

    public byte[] getPayload()
    {
        return this.payload;
    }

    public String getToken()
    {
        return this.token;
    }

    public boolean hasStatus()
    {
        return StringUtils.isNotEmpty(this.status);
    }

    /**
     * Returns null only for "PASSED"; any other status, including an unset null one, is returned
     * as is.
     */
    public String getFailureStatus()
    {
        return "PASSED".equals(this.status) ? null : this.status;
    }

    /**
     * True only for sequence 3, the reply sequence that handleMessage builds.
     */
    public boolean isPermanent()
    {
        return this.getSequence() == 3;
    }

    public void setDigest(String digest)
    {
        this.digest = digest;
    }

    public void setDigestBytes(byte[] digestBytes)
    {
        this.digestBytes = digestBytes;
    }

    public SessionAuthMessage()
    {
    }

    public SessionAuthMessage(int sequence)
    {
        super(false);
        this.setSequence(sequence);
    }

    @Override
    public int getMessageId()
    {
        // Setting digest bytes switches this message to the 781 variant, which also changes what
        // writeBody emits.
        return this.digestBytes != null ? 781 : 772;
    }

    @Override
    public void reset()
    {
        super.reset();
        // Sequence is cleared along with the fields so a reused instance does not keep its old
        // challenge or result sequence.
        this.setSequence(0);
        this.token = null;
        this.digest = null;
        this.status = null;
        this.payload = null;
        this.digestBytes = null;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    protected void readBody(ByteArrayInputStream stream) throws Exception
    {
        this.token = this.readString(stream);
        this.digest = this.readString(stream);
        this.status = this.readString(stream);

        // only the digest variant carries a trailing byte payload
        if (this.messageType != 781)
        {
            return;
        }

        this.payload = this.readBytes(stream);
    }

    @Override
    protected void writeBody(ByteArrayOutputStream stream) throws Exception
    {
        this.writeString(stream, this.token);
        this.writeString(stream, this.digest);
        this.writeString(stream, this.status);

        // The three strings are always written; the byte block goes on only for the 781 variant,
        // matching readBody.
        if (this.getMessageId() != 781)
        {
            return;
        }

        this.writeBytes(stream, this.digestBytes);
    }

    @Override
    public void handleMessage(int requestId, AuthenticationSession session, AuthCallback callback, AuthCallback2 callback2, AuthContext2 context) throws Exception
    {
        SessionAuthMessage reply = null;
        int type = this.getSequence();

        // Only sequences 2 and 4 are acted on; any other sequence is logged and passed on with a
        // null reply.
        if (type == 2)
        {
            // answer the challenge with SHA-1 over the server token and the current session token
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The token is parsed as hex and throws on a null or non-hex value; toByteArray can
            // add a sign byte, for example 0xFF becomes {0x00, 0xFF}, and the result goes through
            // stripLeadingZero before hashing.
            sha1.update(StringCodec.stripLeadingZero(new BigInteger(this.token, 16).toByteArray()));
            log.info("Session Token authentication: using token={}", session.getCurrentToken());
            sha1.update(StringCodec.stripLeadingZero(session.getCurrentToken().getValue().toByteArray()));
            // The signum 1 reads the 20-byte hash as a positive number, so toString(16) below
            // gives lowercase hex with no leading zeros padded.
            BigInteger digestValue = new BigInteger(1, sha1.digest());

            SessionAuthMessage response = new SessionAuthMessage(3);
            response.setDigest(digestValue.toString(16));
            // The session IV goes in as digest bytes, so the reply is sent with message id 781.
            response.setDigestBytes(session.getSessionIv());
            reply = response;
        }
        else if (type == 4)
        {
            log.info("Received Result");

            if ("PASSED".equals(this.status))
            {
                AuthenticationHandler.setTokenRefreshForcedCtci(false);
                log.info("Passed session token authentication.");
            }
            else
            {
                // Any status other than "PASSED", including null, forces a token refresh and drops
                // the current token; only "FAILED" gets its own log line.
                AuthenticationHandler.setTokenRefreshForcedCtci(true);

                if ("FAILED".equals(this.status))
                {
                    log.info("Failed session token authentication.");
                }

                // An error is reported only for a permanent token type; the token is cleared
                // either way.
                if (TokenType.isPermanent(session.getTokenType()))
                {
                    callback.onError(requestId, "Failed read-only authentication");
                }

                session.setCurrentToken((SessionToken) null);
            }

            reply = null;
        }
        else
        {
            log.info("Received unknown msg id {}", Integer.valueOf(type));
        }

        callback.onMessage(requestId, reply);
    }
}
