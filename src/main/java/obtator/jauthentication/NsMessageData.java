/*
 * Wraps one NS message as the processor built it: the raw text, the text after the type token, a
 * tokenizer for the remaining fields, the parsed type and the version string. Callers read fields
 * in order through nextToken. Each call advances the shared tokenizer, so every field can be read
 * only once.
 */
package obtator.jauthentication;

import jfix.Tokenizer;

/**
 * One received NS message: its type, version and the fields after the type, read in order.
 */
public class NsMessageData
{
    private final NsMessageProcessor processor;
    private final String text;
    private final String fields;
    /**
     * Shared cursor: every nextToken or hasMoreTokens call goes through it, and nothing here
     * rewinds it.
     */
    private final Tokenizer tokenizer;
    private final NsMessageType type;
    private final String version;

    NsMessageData(NsMessageProcessor processor, String text, String typeToken, int typeStart, Tokenizer tokenizer,
            NsMessageType type, String version)
    {
        this.processor = processor;
        this.text = text;
        // A negative typeStart means no type token was found and leaves the fields empty.
        // Otherwise everything from the end of typeToken onward is kept.
        this.fields = typeStart < 0 ? "" : text.substring(typeStart + typeToken.length());
        this.tokenizer = tokenizer;
        this.type = type;
        this.version = version;
    }

    public NsMessageType getType()
    {
        return type;
    }

    public int getVersion()
    {
        // Parsed again from the stored string on every call.
        return AuthenticationHandlerBase.parseInt(version);
    }

    /**
     * Everything after "type;", e.g. "1;0;;" for "51;520;1;0;;".
     */
    public String getFields()
    {
        return fields;
    }

    public boolean hasMoreTokens()
    {
        return tokenizer.hasMoreTokens();
    }

    /**
     * The next field, "" for an empty one and null past the end.
     */
    public String nextToken()
    {
        return tokenizer.nextToken();
    }

    @Override
    public String toString()
    {
        return text;
    }
}
