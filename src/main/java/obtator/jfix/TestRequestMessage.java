/*
 * Represents a FIX test request, type '1', that always writes its text as tag 112; toHeartBeat
 * builds the heartbeat that echoes that same text back.
 */
package obtator.jfix;

public class TestRequestMessage extends FixMessageBase {

    private final String text;

    public TestRequestMessage(String text) {
        super('1');
        this.text = text;
    }

    @Override
    public String toString() {
        return "TestRequest " + text;
    }

    @Override
    public void writeBody(StringBuffer stringBuffer) {
        appendStringField(stringBuffer, 112, text);
    }


    public HeartBeatMessage toHeartBeat() {
        return new HeartBeatMessage(text);
    }
}
