/*
 * Prefixes a byte array with its length, as encoded by AuthPacket.intToBytes. The array is kept by
 * reference, and its length is fixed at construction.
 */
package obtator.jauthentication;

class PaddedBytes {
    private int length;
    private byte[] data;
    public byte[] getData() {
        return data;
    }
    PaddedBytes(byte[] data) {
        this.length = data.length;
        this.data = data;
    }
    /**
     * If intToBytes yields 4 bytes, 3 data bytes build a 7-byte array with the header first.
     */
    byte[] buildPadded() {
        byte[] header = AuthPacket.intToBytes(length);
        byte[] dest = new byte[header.length+length];
        int i = 0;
        for ( ; i < header.length; i++)
            dest[i] = header[i];
        for (i = 0; i < length; i++) {
            dest[header.length + i] = data[i];
        }
        return dest;
    }
}
