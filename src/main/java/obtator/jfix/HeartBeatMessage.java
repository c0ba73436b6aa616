/*
 * Represents a FIX heartbeat message, type '0', that carries an optional text; writeBody adds tag
 * 112 only when that text is present.
 */
package obtator.jfix;

public class HeartBeatMessage extends FixMessageBase {
    private final String text;

    public HeartBeatMessage(String text) {
        super('0');
        this.text = text;

    }

    @Override
    public String toString() {
        return "HeartBeat " + text;
    }

    @Override
    public void writeBody(StringBuffer stringBuffer) {
        // A null text gives an empty body, which is the form of a heartbeat that answers no test
        // request.
        if (text != null) {
            appendStringField(stringBuffer, 112, text);
            /* fieldNumber 112 is the FIX TestReqID, echoed from a TestRequest */
        }

    }

}
