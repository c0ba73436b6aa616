/*
 * AuthController answers isLoggingEnabled from its logger's debug level and isFlagC with false.
 */
package obtator.jauthentication;

/**
 * Two boolean flags with no meaning defined here.
 */
public interface AuthSettings
{
    public boolean isLoggingEnabled();

    boolean isFlagC();
}
