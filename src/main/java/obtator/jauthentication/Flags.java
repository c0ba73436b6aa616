package obtator.jauthentication;

/**
 * Two boolean flags with no meaning defined here.
 */
public interface Flags
{
    public boolean isFlagB();

    boolean isFlagC();
}
