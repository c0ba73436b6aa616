/*
 * Carries an immutable record of a session disconnect: session id, endpoint and reason, plus an
 * optional message, exception, keep-socket flag and reconnect hint. Each shorter constructor fills
 * in defaults and chains down to the seven-argument one, which is the only constructor that
 * assigns the fields. The timestamp is the one mutable field, and no constructor sets it, so it
 * reads 0 until setTimestamp is called.
 */
package obtator.jconnection;

/**
 * Details describing a disconnect.
 */
public class DisconnectDetails {

    private final int sessionId;
    private final ConnectionParams endPoint;
    private final DisconnectReason reason;
    private final Exception cause;
    private final boolean keepSocketOpen;
    private final String systemMessage;
    /**
     * Boxed so that it can stay null when no constructor argument supplied it, which is distinct
     * from an explicit true or false.
     */
    private final Boolean reconnectable;
    /**
     * Every constructor leaves this at 0; it changes only through setTimestamp.
     */
    private long timestamp;

    public int getSessionId()  {return sessionId;}
    public ConnectionParams getEndPoint() {return endPoint;};
    public DisconnectReason getReason() {return reason;}
    public String getSystemMessage()  {return systemMessage;}
    public Exception getCause() {return cause;}
    public boolean isKeepSocketOpen() {return keepSocketOpen;}
    public long getTimestamp() {return timestamp;};
    public Boolean getReconnectable() {return reconnectable;}

    public void setTimestamp(final long timestamp) {this.timestamp = timestamp;}

    /**
     * Minimal form: no message, no cause, the socket not kept open, and reconnectable left null.
     */
    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason) {
        this(sessionId, endPoint, reason, false);
    }

    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final boolean keepSocketOpen) {
        this(sessionId, endPoint, reason, null, null, keepSocketOpen);
    }

    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final String systemMessage) {
        this(sessionId, endPoint, reason, systemMessage, null, false);
    }

    /**
     * The only shorter constructor that passes a reconnect hint; cause stays null and
     * keepSocketOpen is false.
     */
    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final String systemMessage, final Boolean reconnectable) {
        this(sessionId, endPoint, reason, systemMessage, null, false, reconnectable);
    }

    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final Exception cause) {
        this(sessionId, endPoint, reason, null, cause, false);
    }

    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final String systemMessage, final Exception cause) {
        this(sessionId, endPoint, reason, systemMessage, cause, false);
    }

    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final String systemMessage, final Exception cause, final boolean keepSocketOpen) {
        this(sessionId, endPoint, reason, systemMessage, cause, keepSocketOpen, null);
    }

    /**
     * Assigns every final field; the constructors above reach here with null for any message,
     * cause or reconnect hint they do not take.
     */
    public DisconnectDetails(final int sessionId, final ConnectionParams endPoint, final DisconnectReason reason, final String systemMessage, final Exception cause, final boolean keepSocketOpen, final Boolean reconnectable) {
        this.sessionId = sessionId;
        this.endPoint = endPoint;
        this.reason = reason;
        this.cause = cause;
        this.systemMessage = systemMessage;
        this.keepSocketOpen = keepSocketOpen;
        this.reconnectable = reconnectable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(200)
                .append("DisconnectDetails[")
                .append("sessionID=").append(this.sessionId)
                .append(",endPoint=").append(this.endPoint)
                .append(",reason=").append(this.reason)
                .append(",cause=").append(this.cause)
                .append(",systemMessage=").append(this.systemMessage)
                .append(",keepSocketOpen=").append(this.keepSocketOpen)
                .append(']');
        return sb.toString();
    }

}
