/*
 * Pairs an immutable text with a masked flag; toString yields the text, with null turned into an
 * empty string.
 */
package obtator.jauthentication;

import static obtator.jutils.StringUtils.nullToEmpty;

public class MaskedText
{
    /**
     * Shared instance with null text, so its toString is empty and isMasked is false.
     */
    public static final MaskedText EMPTY = new MaskedText(null, false);
    private final String text;
    private final boolean masked;

    public boolean isMasked()
    {
        return masked;
    }

    public MaskedText(String text, boolean masked)
    {
        super();
        this.text = text;
        this.masked = masked;
    }

    @Override
    public String toString()
    {
        return nullToEmpty(text);
    }
    
}
