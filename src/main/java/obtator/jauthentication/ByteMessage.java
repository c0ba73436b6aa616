/*
 * Holds a message type and a sequence number and turns them into a header. toBytes converts each
 * integer with AuthPacket.intToBytes and writes the type bytes, then the sequence bytes, into one
 * array. Subclasses call it through super and append their payload after this header.
 */
package obtator.jauthentication;

public class ByteMessage {
    /**
     * Defaults to type 3, the same type the payload subclasses pass; ParsedMessage passes 2
     * instead.
     */
    private int messageType = 3;
    private int sequence = 0;

    public int getMessageType() {
        return messageType;
    }

    public int getSequence() {
        return sequence;
    }

    public ByteMessage() {
    }

    public ByteMessage(int messageType, int seq) {
        this.messageType = messageType;
        this.sequence = seq;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public byte[] toBytes() {
        int mode;
        byte[] typeBytes;
        byte[] sequenceBytes;
        mode = AuthMessageBase.getMode();
        typeBytes = AuthPacket.intToBytes(messageType);
        sequenceBytes = AuthPacket.intToBytes(sequence);
        // When AuthMessageBase.getMode() returns 0, both loops copy every byte. Any other mode
        // writes only the first type byte and returns the array with the rest left zero.
        byte[] result = new byte[typeBytes.length + sequenceBytes.length];
        int i = 0;
        while (i < typeBytes.length) {
            result[i] = typeBytes[i];
            ++i;

            if (mode != 0) {
                break;
            }
        }

        int j = 0;
        while (j < sequenceBytes.length) {
            if (mode != 0) {
                return result;
            }
            result[typeBytes.length + j] = sequenceBytes[j];
            ++j;
        }

        return result;
    }
}
