/*
 * Wraps a string's bytes, taken with String.getBytes in the platform default charset, as a type-3
 * message with sequence 0. It serializes as the ByteMessage header followed by the padded payload.
 */
package obtator.jauthentication;

public class StringPayloadMessage extends ByteMessage {
    private PaddedBytes payload;

    public StringPayloadMessage(String text) {
        super(3, 0);
        payload = new PaddedBytes(text.getBytes());
    }

    @Override
    public byte[] toBytes() {
        int eventType;
        eventType = AuthMessageBase.getProtocolFlags();
        byte[] message;
        byte[] pay;
        int i;
        message = super.toBytes();
        pay = payload.buildPadded();

        // When getProtocolFlags returns nonzero, both loops copy everything. With 0, only the
        // first header byte is written before the method returns.
        byte[] bytes = new byte[message.length + pay.length];
        i = 0;
        while (i < message.length)  {
            bytes[i] = message[i];
            ++i;

            if (eventType == 0) {
                break;
            }
        }

        int j = 0;
        while (j < pay.length) {
            if (eventType == 0) {
                return bytes;
            }
            bytes[message.length + j] = pay[j];
            ++j;
        }

        return bytes;
    }
}
