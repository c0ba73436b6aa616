/*
 * Runs a FIX session on a socket that another connection opened. attach points it at that
 * connection's receive buffer and at its Dispatcher for output. processInput cuts the first
 * complete message off the shared buffer under the buffer's lock. onMessage then works outside the
 * lock: it records server timing, answers test requests and logs other types. send numbers each
 * outgoing message from outSeqNum under this object's lock. Before attach, both reading and
 * sending do nothing.
 */
package obtator.jconnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jfix.FixMessageBase;
import obtator.jfix.HeartBeatMessage;
import obtator.jfix.TestRequestMessage;
import obtator.jutils.ServerTimeCalendar;

/**
 * The FIX session that follows the NS login on the same socket: it reads the FIX messages the
 * socket delivers, answers test requests and sends heartbeats.
 */
public class Connection extends ConnectionBase {
    private static final Logger LOG = LogManager.getLogger(Connection.class);
    /** SOH + "10=": the start of the checksum field that ends every FIX message. */
    private static final DateTimeFormatter SENDING_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss");
    /**
     * Built from the constants, so it matches wherever a checksum field begins.
     */
    private static final String TRAILER_START = FixMessageBase.SOH_STRING + FixMessageBase.TAG_CHECKSUM + "=";

    private ConnectionParams params;
    private HotBackupStrategy backupStrategy;
    private volatile Dispatcher transport;
    /**
     * Raised only when a transport is attached. A message whose write fails still uses up its
     * number.
     */
    private int outSeqNum = 1;

    public Connection(String name) {
        // Starts with protocol version 0 and no buffer; attach supplies both.
        super(0, name, null, null, null);
    }

    public void init(ConnectionParams params, HotBackupStrategy backupStrategy) {
        this.params = params;
        this.backupStrategy = backupStrategy;
    }

    public HotBackupStrategy getBackupStrategy() {
        return backupStrategy;
    }

    /**
     * Reads from the socket buffer of the given connection and writes through it.
     */
    void attach(AbstractSocketConnection socketConnection) {
        // From here on, processInput reads the socket's buffer and send writes through the same
        // socket. The protocol version follows the socket's minimum NS message version.
        this.transport = socketConnection;
        setReceiveBuffer(socketConnection.getSocketBuffer());
        setProtocolVersion(socketConnection.getMinNSMsgVersion());
    }

    @Override
    public void processInput(long remaining) {
        ReceiveBuffer buffer = getReceiveBuffer();
        // Nothing to read before attach.
        if (buffer == null) {
            return;
        }
        String message;
        List<NetworkTimestamp> arrival;
        // This is the same lock MessageDispatcher waits on, so finding, timestamping and consuming
        // the message all see one state of the buffer.
        synchronized (buffer) {
            int size = buffer.getSize();
            String text = FixMessageBase.bytesToStringRange(buffer.getBuffer(), 0, size);
            // Only the first message is handled per call; a further complete message stays in the
            // buffer for a later call.
            int trailer = text.indexOf(TRAILER_START);
            // the checksum field is SOH 10=nnn SOH
            int end = trailer + FixMessageBase.CHECKSUM_FIELD_LENGTH + 1;
            // end is an exclusive index into text. When no trailer has arrived, or it is not
            // complete yet (end > size), the bytes stay put until more arrive.
            if (trailer < 0 || end > size) {
                return;
            }
            message = text.substring(0, end);
            // The arrival timestamps of exactly the bytes taken go with the message, and consume
            // then drops those bytes.
            arrival = buffer.takeMessages(end);
            buffer.consume(end);
        }
        // Handled after the lock is released, so the socket write of a reply never happens while
        // the buffer is locked.
        onMessage(message, arrival);
    }

    private void onMessage(String message, List<NetworkTimestamp> arrival) {
        // A message without the type tag gives "?", so its type is '?' and it is only logged.
        char type = fieldValue(message, FixMessageBase.TAG_MSG_TYPE).charAt(0);
        LOG.debug("FIX in: {}", FixMessageBase.escapeSoh(message));
        try {
            // the server's sending time against the arrival time keeps the server clock offset
            long sent = LocalDateTime.parse(fieldValue(message, FixMessageBase.TAG_SENDING_TIME), SENDING_TIME)
                    .toInstant(ZoneOffset.UTC).toEpochMilli();
            ServerTimeCalendar.logMessageTiming(sent, arrival, getName(), 0L);
        } catch (DateTimeParseException e) {
            // Also reached when the field is absent, because fieldValue then returns "?", which
            // does not parse; the timing record is skipped.
            LOG.debug("No sending time in FIX message type {}", type);
        }
        // Type '1' is a test request and is answered with a heartbeat built from its TestReqID.
        // Type '0' is a heartbeat and is accepted silently; any other type is logged.
        if (type == '1') {
            send(new TestRequestMessage(fieldValue(message, FixMessageBase.TAG_TEST_REQ_ID)).toHeartBeat());
        } else if (type != '0') {
            LOG.info("FIX message type {} received on {}", type, getName());
        }
    }

    /**
     * Searches for SOH + tag + "=", so tag 10 cannot match inside tag 110. With SOH shown as |,
     * "8=FIX|35=1|112=X|" and tag 35 gives "1". Tag 8 gives "?", because the first field has no
     * leading SOH. The value runs to the next SOH or to the end of the message.
     */
    private static String fieldValue(String message, int tag) {
        String start = FixMessageBase.SOH_STRING + tag + "=";
        int index = message.indexOf(start);
        if (index < 0) {
            return "?";
        }
        int from = index + start.length();
        int to = message.indexOf(FixMessageBase.SOH, from);
        return to < 0 ? message.substring(from) : message.substring(from, to);
    }

    /**
     * Sends a heartbeat; a failure is logged, the listener reports the broken socket.
     */
    public void sendHeartBeat() {
        // Goes through send, so it takes the next sequence number like any other message.
        send(new HeartBeatMessage(null));
    }

    /**
     * The lock keeps numbering and writing together, so two threads cannot put their numbers on
     * the wire out of order.
     */
    public synchronized void send(FixMessageBase message) {
        Dispatcher socket = transport;
        if (socket == null) {
            return;
        }
        // The postfix increment gives the first message number 1.
        String text = message.exchange(outSeqNum++, '?', null);
        try {
            // ISO-8859-1 turns each char below 256 into exactly one byte.
            socket.send(text.getBytes(StandardCharsets.ISO_8859_1));
            LOG.debug("FIX out: {}", FixMessageBase.escapeSoh(text));
        } catch (IOException e) {
            LOG.warn("Cannot send {}: {}", message, e.getMessage());
        }
    }

    /**
     * Ends the session: the socket is closed as at the end of the program's session.
     */
    public void shutdown() {
        Dispatcher socket = transport;
        if (socket != null) {
            // The close runs through the socket's own disconnect with its current session id.
            // Before attach, this does nothing.
            socket.disconnect(socket.getSessionId(), DisconnectReason.DISCONNECT_ON_EXIT_SESSION);
        }
    }
}
