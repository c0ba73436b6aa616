/*
 * Decodes a received byte array at fixed offsets. parseHeader fills flags, timestamp, crc and
 * payload, and isFlagSet reads flags afterwards.
 */
package obtator.jauthentication;

/**
 * Message read from received bytes: flags, two header values and the payload.
 */
public class ParsedMessage extends ByteMessage {
    /**
     * Starts at 1 and keeps that value until parseHeader overwrites it.
     */
    int flags = 1;

    int timestamp;
    int crc;

    PaddedBytes payload;

    public ParsedMessage() {
        super(2, 0);
    }

    /**
     * With mode 0 the result is true only when flags is 0, so the default 1 gives false. In other
     * modes it tests bit 0 of flags.
     */
    public boolean isFlagSet() {
        int mode;
        mode = AuthMessageBase.getMode();
        int value;
        value = flags;
        if (mode == 0) {
            value = value == 0 ? 1 : 0;
        }

        return (value & 1) != 0;
    }

    /**
     * With nonzero protocol flags, the declared length is read from bytes 4..7, ignoring offset.
     * Flags, timestamp, crc and payload length follow at 16, 20, 24 and 28 plus offset, and the
     * payload starts at 32 plus offset. The result is false when headerLength is below 8 plus the
     * declared length. arr must reach at least 32+offset bytes, or indexing throws
     * ArrayIndexOutOfBoundsException. When the protocol flags are 0, only single bytes are copied
     * and no field or payload is assigned.
     */
    public boolean parseHeader(int headerLength, byte[] arr, int offset) {
        int eventType;
        int i;
        eventType = AuthMessageBase.getProtocolFlags();
        boolean complete = true;
        byte[] intBuf;
        intBuf = new byte[4];

        i = 0;
        while (i < 4) {
            intBuf[i] = arr[4 + i];
            ++i;

            if (eventType == 0) {
                break;
            }
        }

        // shorter than the declared length: still parsed, but reported as incomplete
        if (eventType != 0 && headerLength < 8 + AuthPacket.bytesToInt(intBuf)) {
            complete = false;
        }

        i = 0;
        while (i < 4) {
            intBuf[i] = arr[16 + offset + i];
            ++i;

            if (eventType == 0) {
                break;
            }
        }

        if (eventType != 0) {
            this.flags = AuthPacket.bytesToInt(intBuf);
        }

        i = 0;
        while (i < 4) {
            intBuf[i] = arr[20 + offset + i];
            ++i;

            if (eventType == 0) {
                break;
            }
        }

        if (eventType != 0) {
            timestamp = AuthPacket.bytesToInt(intBuf);
        }

        i = 0;
        while (i < 4) {
            intBuf[i] = arr[24 + offset + i];
            ++i;

            if (eventType == 0) {
                break;
            }
        }

        if (eventType != 0) {
            crc = AuthPacket.bytesToInt(intBuf);
        }

        i = 0;
        while (i < Integer.BYTES) {
            intBuf[i] = arr[28 + offset + i];
            ++i;

            if (eventType == 0) {
                break;
            }
        }

        int length = i;
        if (eventType != 0) {
            length = AuthPacket.bytesToInt(intBuf);
        }

        int bufferLength = arr.length;
        if (eventType != 0) {
            // The array must be exactly length + 32 + offset bytes; for example offset 0 and
            // length 10 need 42. A mismatch keeps the fields already read but leaves payload
            // untouched, and the completeness result is still returned.
            if (bufferLength != length + Integer.BYTES * 8 + offset) {
                return complete;
            }
            bufferLength = length;
        }

        byte[] payloadBuf;
        payloadBuf = new byte[bufferLength];

        int j = 0;
        while (j < length) {
            payloadBuf[j] = arr[Integer.BYTES * 8 + offset + j];
            ++j;

            if (eventType == 0) {
                return complete;
            }
        }

        // payload holds exactly length bytes, copied from offset 32+offset onward.
        payload = new PaddedBytes(payloadBuf);

        return complete;
    }
}
