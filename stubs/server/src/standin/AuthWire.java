/*
 * Stand-in for the login server's binary auth messages (the XYZ protocol inside "#%#%" frames):
 * header int level, int message id, int 1, int sequence, string user name; then the body fields.
 * Ints are 4 bytes big-endian, longs 8; strings and byte arrays are an int length, the bytes
 * (strings US-ASCII) and zero padding to a multiple of 4. Not part of the product.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class AuthWire {
    /** The header level the server sends; the client gates optional fields on it. */
    static final int LEVEL = 26;

    final int level;
    final int messageId;
    final int sequence;
    private final DataInputStream in;
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;

    /** A received message: the header is read, the body fields follow in order. */
    AuthWire(byte[] body) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(body));
        level = in.readInt();
        messageId = in.readInt();
        in.readInt();
        sequence = in.readInt();
        readString();
        bytes = null;
        out = null;
    }

    /** A message to send: the header is written, the body fields are added in order. */
    AuthWire(int messageId, int sequence) throws IOException {
        this.level = LEVEL;
        this.messageId = messageId;
        this.sequence = sequence;
        in = null;
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeInt(LEVEL);
        out.writeInt(messageId);
        out.writeInt(1);
        out.writeInt(sequence);
        string("");
    }

    String readString() throws IOException {
        return new String(readBytes(), StandardCharsets.US_ASCII);
    }

    byte[] readBytes() throws IOException {
        if (in.available() < 4) {
            return new byte[0];
        }
        int length = in.readInt();
        byte[] value = new byte[length];
        in.readFully(value);
        in.skipBytes((4 - length % 4) % 4);
        return value;
    }

    int remaining() throws IOException {
        return in.available();
    }

    int readInt() throws IOException {
        return in.available() < 4 ? 0 : in.readInt();
    }

    AuthWire string(String value) throws IOException {
        return bytes(value == null ? new byte[0] : value.getBytes(StandardCharsets.US_ASCII));
    }

    AuthWire bytes(byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
        out.write(new byte[(4 - value.length % 4) % 4]);
        return this;
    }

    AuthWire integer(int value) throws IOException {
        out.writeInt(value);
        return this;
    }

    AuthWire longValue(long value) throws IOException {
        out.writeLong(value);
        return this;
    }

    static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    byte[] toBytes() {
        return bytes.toByteArray();
    }
}
