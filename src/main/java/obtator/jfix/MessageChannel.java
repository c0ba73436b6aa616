package obtator.jfix;

/**
 * The Interface responsible for all things message-related.
 */
public interface MessageChannel {

    /**
     * Opens the channel. Every other method except the two hooks below is abstract, so each
     * implementation must supply them; onHeartbeat and onTimeout may be left as the empty
     * defaults.
     */
    void open();

    /**
     * Send a message and return a response.
     * @param seqNumber
     * 		An integers that represents sequence.
     * @param msgType
     * 		The message type.
     * @param body
     * 		The message body.
     * @return
     * 		A string representing the response.
     */
    String exchange(int seqNumber, char msgType, String body);

    /**
     * Reads a field from the channel.
     * @param tag
     * 		The tag of the field that is to be read.
     * @return
     * 		The contents of the field.
     */
    String readField(int tag);

    /**
     * Read the message type from the channel.
     * @return
     * 		The character that represents the message type.
     */
    char readType();

    /**
     * @return
     * 		True if a connection is verified.
     */
    boolean isConnected();

    /**
     * @param messageType
     * 		The message type that is to be verified.
     * @return
     * 		True if messageType is accepted.
     */
    boolean accepts(char messageType);

    /**
     * Does nothing by default.
     * @param duration
     * 		The heartbeat duration.
     */
    default void onHeartbeat(long duration) {}

    /**
     * Does nothing by default.
     * @param connectionTimeoutMillis
     * 		The timeout in milliseconds.
     */
    default void onTimeout(long connectionTimeoutMillis) {}

}
