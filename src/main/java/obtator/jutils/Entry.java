/*
 * Mutable pair of strings reachable through public fields and getters; the no-argument constructor
 * leaves both null, and toString renders "Entry: key = value".
 */
package obtator.jutils;

public class Entry
{

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public Entry(final String key, final String value)
    {
        this.key = key;
        this.value = value;
    }

    public Entry()
    {
        super();
    }

    public String key;
    public String value;

    @Override
    public String toString()
    {
        return String.format("Entry: %s = %s", key, value);
    }
}
