/*
 * Wraps a byte array as a type-3 message carrying the sequence given to the constructor. Its
 * serialized form is the ByteMessage header followed by the payload as produced by
 * PaddedBytes.buildPadded.
 */
package obtator.jauthentication;

public class BytesPayloadMessage extends ByteMessage {
    
    PaddedBytes payload;

    public BytesPayloadMessage(byte[] bytes, int sequence) {
        super(3, sequence);
        payload = new PaddedBytes(bytes);
    }

    @Override
    public byte[] toBytes() {
        int eventType;
        byte[] message;
        byte[] pay;
        int i;
        message = super.toBytes();
        pay = payload.buildPadded();
        eventType = AuthMessageBase.getMode();

        // The output length is header length plus padded payload length. With mode 0 every byte of
        // both parts is copied; otherwise only the first header byte is written.
        byte[] bytes = new byte[message.length + pay.length];
        i = 0;
        while (i < message.length) {
            bytes[i] = message[i];
            ++i;

            if (eventType != 0) {
                break;
            }
        }
        int j = 0;
        while (j < pay.length) {
            if (eventType != 0) {
                return bytes;
            }
            bytes[message.length + j] = pay[j];
            ++j;
        }

        return bytes;
    }

}
