/*
 * Parses a reply out of a byte buffer at an offset: a sequence number from bytes 12-15, a payload
 * length from 16-19 and, when the declared packet size matches, the payload itself from byte 20.
 */
package obtator.jauthentication;

public class AuthReplyMessage extends ByteMessage {

    PaddedBytes payload;

    public AuthReplyMessage() {
        super(2, 0);
    }

    public boolean parse(int packetSize, byte[] bytes, int idx) {
        boolean ok = true;
        if (bytes == null || idx < 0 || bytes.length < 20 || idx > bytes.length - 20) {
            return false;
        }
        byte[] b = new byte[4];

        for (int i = 0; i < 4; i++) {
            b[i] = bytes[4 + i];
        }
        // ok is only cleared here, so a short packet still goes on to read the sequence.
        if (packetSize < 8 + AuthPacket.bytesToInt(b))
            ok = false;

        for (int j = 0; j < 4; j++) {
            b[j] = bytes[12 + idx + j];
        }
        setSequence(AuthPacket.bytesToInt(b));

        for (int j = 0; j < 4; j++) {
            b[j] = bytes[16 + idx + j];
        }
        int payloadSize = AuthPacket.bytesToInt(b);
        if (payloadSize < 0 || payloadSize > bytes.length - 20 - idx)
            return false;
        // When the sizes disagree the method returns early and leaves payload as it was.
        if (packetSize != payloadSize + 20 + idx)
            return ok;

        b = new byte[payloadSize];
        for (int j = 0; j < payloadSize; j++) {
            b[j] = bytes[20 + idx + j];
        }

        payload = new PaddedBytes(b);

        return ok;
    }

    public byte[] getPayload() {
        return payload.getData();
    }

}
