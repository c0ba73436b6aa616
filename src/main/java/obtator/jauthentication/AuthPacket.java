/*
 * Serializes an authentication packet as a four-byte big-endian type followed by the bytes
 * PaddedBytes builds from the payload. It also offers static big-endian conversions between int or
 * long values and byte arrays, which reply parsing uses to read header fields.
 */
package obtator.jauthentication;

public class AuthPacket {
    private int type;
    private PaddedBytes data;

    public AuthPacket(int type, byte[] payload) {
        this.type = type;
        this.data = new PaddedBytes(payload);
    }

    public byte[] toBytes() {
        byte[] idBytes = intToBytes(type);
        byte[] dataBytes = data.buildPadded();
        // The buffer holds the 4 type bytes plus the padded data, so the payload starts at offset
        // 4.
        byte[] micro6 = new byte[4 + dataBytes.length];

        for (int i = 0; i < idBytes.length; i++) {
            micro6[i] = idBytes[i];
        }
        for (int i = 0; i < dataBytes.length; i++) {
            micro6[idBytes.length + i] = dataBytes[i];
        }

        return micro6;
    }

    static public byte[] intToBytes(int type) {
        byte[] result = new byte[4];
        long bitLen = 0xFF;
        // The most significant byte comes first, so 258 becomes {0, 0, 1, 2}.
        result[0] = (byte) ((type >> 24) & bitLen);
        result[1] = (byte) ((type >> 16) & bitLen);
        result[2] = (byte) ((type >> 8) & bitLen);
        result[3] = (byte) (type & bitLen);
        return result;
    }

    static public byte[] longToBytes(long type) {
        byte[] result = new byte[8];
        long bitLen = 0xFF;
        result[0] = (byte) ((type >> 56) & bitLen);
        result[1] = (byte) ((type >> 48) & bitLen);
        result[2] = (byte) ((type >> 40) & bitLen);
        result[3] = (byte) ((type >> 32) & bitLen);
        result[4] = (byte) ((type >> 24) & bitLen);
        result[5] = (byte) ((type >> 16) & bitLen);
        result[6] = (byte) ((type >> 8) & bitLen);
        result[7] = (byte) (type & bitLen);
        return result;
    }

    static public int bytesToInt(byte[] type) {
        // Masking with 0xFF stops sign extension; without it a byte of -1 would widen to all ones
        // and overwrite the higher bytes. Only the first four elements are read.
        return
                (type[0] & 0xFF) << 24 |
                        (type[1] & 0xFF) << 16 |
                        (type[2] & 0xFF) << 8 |
                        (type[3] & 0xFF);
    }

    static public long bytesToLong(byte[] type) {
        // Each byte is widened to long before shifting because an int shift uses only the low five
        // bits of the distance, so a shift by 56 would act as a shift by 24.
        return
                (long) (type[0] & 0xFF) << 56 |
                        (long) (type[1] & 0xFF) << 48 |
                        (long) (type[2] & 0xFF) << 40 |
                        (long) (type[3] & 0xFF) << 32 |
                        (long) (type[4] & 0xFF) << 24 |
                        (long) (type[5] & 0xFF) << 16 |
                        (long) (type[6] & 0xFF) << 8 |
                        (long) (type[7] & 0xFF);
    }

}
